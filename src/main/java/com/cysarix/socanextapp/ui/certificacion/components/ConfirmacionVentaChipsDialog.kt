/*
 * Asks for confirmation before going on to chip sales once the location is validated. Confirming
 * calls onConfirm, while Cancel or a tap outside both call onDismiss.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// Confirmación antes de ir a la venta de chips del taller validado
@Composable
fun ConfirmacionVentaChipsDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Confirmar venta") },
        text = { Text("Tu ubicación fue validada. ¿Deseas continuar con la venta de chips en este taller?") },
        confirmButton = { Button(onClick = onConfirm) { Text("Venta") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
