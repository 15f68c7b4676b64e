/*
 * Shows the update-check log from UpdateDebugState in a dialog that closes through onDismiss.
 */
package com.cysarix.socanextapp.ui.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.UpdateDebugState

/**
 * Muestra el registro de la última verificación de actualización (resumen y cada entrada).
 */
@Composable
fun UpdateDebugDialog(
    debugState: UpdateDebugState,
    onDismiss: () -> Unit
) {
    // heightIn comes before verticalScroll, so the log text is capped at 420 dp and scrolls within
    // that height. Monospace keeps every character the same width, so column-like lines stay
    // aligned. Tapping outside and pressing Cerrar both call onDismiss, and getFullLog is called
    // again on each recomposition.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Detalles de la verificación") },
        text = {
            Text(
                text = debugState.getFullLog(),
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState())
            )
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cerrar") }
        }
    )
}
