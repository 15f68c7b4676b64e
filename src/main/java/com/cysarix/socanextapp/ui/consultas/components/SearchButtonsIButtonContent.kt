/*
 * Builds the row content for the iButton read button as a lambda with a RowScope receiver, so a
 * caller can pass it as a button's content slot. The single flag isReadingIButton picks both the
 * leading element and the label, which keeps the spinner and the reading text in step.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the iButton read button: a spinner while reading, otherwise the USB icon. */
internal fun SearchButtonsIButtonContent(
    isReadingIButton: Boolean,
): @Composable RowScope.() -> Unit = {
    if (isReadingIButton) {
        // The spinner is 20 dp with a 2 dp stroke, the same size as the USB icon, so the leading
        // slot keeps its size in both states.
        CircularProgressIndicator(
            Modifier.size(20.dp),
            MaterialTheme.colorScheme.onSurfaceVariant,
            2.dp,
        )
    } else {
        Icon(Icons.Filled.Usb, "Leer iButton", Modifier.size(20.dp))
    }
    Spacer(Modifier.width(12.dp))
    Text(
        if (isReadingIButton) "Leyendo iButton..." else "Leer iButton",
        style =
            MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}
