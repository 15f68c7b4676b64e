/*
 * Draws the expand or collapse arrow for the vehicle edit panel from the isExpanded flag in the
 * shared edit state. Because it reads editState.value while composing, it redraws whenever
 * ToggleExpandedAction flips that flag.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpandIconContent(
    private val editState: MutableState<VehicleEditState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon and its label test the same flag, so they always agree.
        Icon(
            imageVector = if (editState.value.isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            contentDescription = if (editState.value.isExpanded) "Contraer" else "Expandir"
        )
    }
}
