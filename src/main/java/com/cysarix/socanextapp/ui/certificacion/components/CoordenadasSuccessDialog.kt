/*
 * Success notice that draws nothing when show is false, so the caller can place it unconditionally
 * and just toggle show. Both the Aceptar button and a tap outside call onDismiss, which must set
 * show to false to close it.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Aviso de operación exitosa; se muestra mientras show sea true.
 */
@Composable
fun CoordenadasSuccessDialog(show: Boolean, message: String, onDismiss: () -> Unit) {
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Éxito") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Aceptar") } }
    )
}
