/*
 * Shows a notice dialog with a bold title, a message and one button that dismisses it.
 */
package com.cysarix.socanextapp.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Aviso de funcionalidad en desarrollo. Nothing is drawn while isVisible is false.
 */
@Composable
fun DevelopmentDialog(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    message: String
) {
    // Returning early emits no dialog, so the caller must set isVisible to false in onDismiss to
    // close it.
    if (!isVisible) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Entendido") }
        }
    )
}
