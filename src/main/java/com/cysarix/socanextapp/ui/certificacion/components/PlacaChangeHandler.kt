/*
 * Stores the typed placa in the shared edit state. ValidateAndUpdateAction rejects it later if it
 * is blank.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class PlacaChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editState.value = editState.value.copy(placa = value)
    }
}
