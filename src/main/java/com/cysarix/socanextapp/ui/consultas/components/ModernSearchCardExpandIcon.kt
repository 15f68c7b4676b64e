/*
 * Returns an icon lambda whose arrow and spoken description follow the expanded state. Expanded
 * shows ExpandLess with "Colapsar"; collapsed shows ExpandMore with "Expandir". Both use the
 * primary colour.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal fun modernSearchCardExpandIcon(isExpanded: Boolean): @Composable () -> Unit = {
    Icon(
        imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
        contentDescription = if (isExpanded) "Colapsar" else "Expandir",
        tint = MaterialTheme.colorScheme.primary
    )
}
