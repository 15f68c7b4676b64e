/*
 * Draws the section's expand or collapse chevron in the theme's primary colour, driven by the
 * shared isExpanded state.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ReguladoresSectionExpandIcon(
    private val isExpanded: MutableState<Boolean>
) {

    @Composable
    fun Content() {
        // When the flag is true the icon is ExpandLess with "Colapsar", and when it is false it is
        // ExpandMore with "Expandir". Because the flag is read during composition, changing it
        // recomposes this icon.
        Icon(
            imageVector = if (isExpanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = if (isExpanded.value) "Colapsar" else "Expandir",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
