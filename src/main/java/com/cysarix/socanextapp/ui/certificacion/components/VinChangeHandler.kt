/*
 * Stores the typed VIN in the shared edit state. ValidateAndUpdateAction passes it on without
 * checking it.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class VinChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editState.value = editState.value.copy(vin = value)
    }
}
