/*
 * Asks the user to confirm going on to chip assignment after the location has been validated. The
 * dialog only reports the choice: confirming calls onConfirm, while Cancel or a tap outside calls
 * onDismiss.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// Confirmación antes de ir a la asignación de chips del taller validado
@Composable
fun ConfirmacionAsignarChipsDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Confirmar asignación") },
        text = { Text("Tu ubicación fue validada. ¿Deseas continuar con la asignación de chips en este taller?") },
        confirmButton = { Button(onClick = onConfirm) { Text("Asignar chips") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
