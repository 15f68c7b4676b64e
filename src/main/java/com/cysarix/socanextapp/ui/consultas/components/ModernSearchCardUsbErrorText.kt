/*
 * Returns a ColumnScope lambda that shows the iButton message. It turns green only for a
 * successful USB diagnostic; any other message gets the error container text colour.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal fun modernSearchCardUsbErrorText(
    iButtonError: String,
    isUsbDiagnosticSuccessful: Boolean
): @Composable ColumnScope.() -> Unit = {
    Text(
        text = iButtonError,
        modifier = Modifier.padding(12.dp),
        color = if (iButtonError.startsWith("DIAGNÓSTICO USB:") && isUsbDiagnosticSuccessful) {
            // Both the "DIAGNÓSTICO USB:" prefix and the success flag are needed for green, which
            // matches how the card background is chosen.
            Color(0xFF2E7D32) // Verde para diagnóstico USB exitoso
        } else {
            MaterialTheme.colorScheme.onErrorContainer
        },
        style = MaterialTheme.typography.bodyMedium
    )
}
