/*
 * Stores the chosen marca's id and name together and sets isModified to true in the same copy.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class MarcaChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (Int, String) -> Unit {
    override fun invoke(id: Int, nombre: String) {
        editState.value = editState.value.copy(idMarca = id, marcaSeleccionada = nombre, isModified = true)
    }
}
