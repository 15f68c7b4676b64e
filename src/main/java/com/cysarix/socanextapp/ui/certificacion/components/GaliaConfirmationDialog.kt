/*
 * Provides a confirmation AlertDialog whose title, body and confirm label come from a
 * ConfirmationMessages object. The sealed class defines one such set, EliminarRegistro. Only the
 * caller controls visibility, through show. The dialog never hides itself, so onConfirm and
 * onCancel must set show back to false.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Textos de los diálogos de confirmación.
 */
sealed class ConfirmationMessages(val titulo: String, val mensaje: String, val confirmar: String) {
    object EliminarRegistro : ConfirmationMessages(
        "Eliminar registro",
        "¿Seguro que deseas eliminar este registro? Esta acción no se puede deshacer.",
        "Eliminar"
    )
}

/**
 * Diálogo de confirmación; se muestra mientras show sea true.
 */
@Composable
fun GaliaConfirmationDialog(
    show: Boolean,
    messageType: ConfirmationMessages,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // Returning early emits nothing, so the dialog leaves the screen on the first recomposition
    // after the caller passes false.
    if (!show) return
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(messageType.titulo) },
        text = { Text(messageType.mensaje) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(messageType.confirmar) } },
        dismissButton = { TextButton(onClick = onCancel) { Text("Cancelar") } }
    )
}
