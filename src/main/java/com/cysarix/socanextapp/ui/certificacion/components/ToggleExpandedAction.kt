/*
 * Flips isExpanded in the shared edit state. ExpandIconContent reads the same flag to pick its
 * arrow.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val editState: MutableState<VehicleEditState>
) : () -> Unit {
    override fun invoke() {
        editState.value = editState.value.copy(isExpanded = !editState.value.isExpanded)
    }
}
