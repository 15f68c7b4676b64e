/*
 * Stores the chosen tipo combustible id and name together and resets isSaved to false in the same
 * copy. It leaves isModified as it was.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class TipoCombustibleChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (Int, String) -> Unit {
    override fun invoke(id: Int, nombre: String) {
        editState.value = editState.value.copy(idTipoCombustible = id, tipoCombustibleSeleccionado = nombre, isSaved = false)
    }
}
