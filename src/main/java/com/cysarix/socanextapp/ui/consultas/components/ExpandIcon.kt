/*
 * Shows a collapse or expand arrow with a matching content description. Reading isExpanded.value
 * makes it recompose whenever that state changes, for example when ExpandToggle flips it.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ExpandIcon(isExpanded: MutableState<Boolean>) {
    Icon(
        imageVector = if (isExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
        contentDescription = if (isExpanded.value) "Colapsar" else "Expandir",
        tint = MaterialTheme.colorScheme.primary
    )
}
