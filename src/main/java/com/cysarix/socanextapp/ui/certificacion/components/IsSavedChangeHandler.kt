/*
 * Sets isSaved in a new copy of the shared edit state and keeps every other field, so observers
 * recompose.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class IsSavedChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        editState.value = editState.value.copy(isSaved = value)
    }
}
