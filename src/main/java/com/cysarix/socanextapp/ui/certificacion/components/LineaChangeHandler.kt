/*
 * Stores the typed linea text in a new copy of the shared edit state and leaves all flags
 * untouched.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class LineaChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editState.value = editState.value.copy(linea = value)
    }
}
