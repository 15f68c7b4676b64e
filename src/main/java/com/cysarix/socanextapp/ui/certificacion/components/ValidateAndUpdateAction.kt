/*
 * Checks the edit form and calls onUpdateVehicle only when every required field passes. The checks
 * run in a fixed order (placa, marca, tipo combustible, modelo, linea) and stop at the first
 * failure. On failure it stores that one error message and returns without calling back.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class ValidateAndUpdateAction(
    private val onUpdateVehicle: (String, String, String, String, Int, Int) -> Unit,
    private val editState: MutableState<VehicleEditState>
) : () -> Unit {
    override fun invoke() {
        if (editState.value.placa.isBlank()) {
            editState.value = editState.value.copy(error = "La placa es requerida")
            return
        }
        
        // An id of zero or below counts as no selection. For example, a blank placa with idMarca 0
        // reports only the placa error.
        if (editState.value.idMarca <= 0) {
            editState.value = editState.value.copy(error = "Debe seleccionar una marca")
            return
        }
        
        if (editState.value.idTipoCombustible <= 0) {
            editState.value = editState.value.copy(error = "Debe seleccionar el tipo de combustible")
            return
        }
        
        if (editState.value.modelo.isBlank()) {
            editState.value = editState.value.copy(error = "El modelo es requerido")
            return
        }
        if (editState.value.linea.isBlank()) {
            editState.value = editState.value.copy(error = "La línea es requerida")
            return
        }

        // Clears any earlier message before the callback, so a successful submit shows no error.
        editState.value = editState.value.copy(error = "")
        onUpdateVehicle(
            editState.value.placa,
            editState.value.vin,
            editState.value.modelo,
            editState.value.linea,
            editState.value.idMarca,
            editState.value.idTipoCombustible,
        )
    }
}
