/*
 * Handles the result of a delete request for one coordinate. On success it removes the coordinate
 * from tallerSeleccionado's list and mirrors that list into coordenadasTaller. It then flags the
 * success dialog and resets the edit state. On failure it leaves the list untouched, clears
 * isLoading and shows the error in the edit state.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState
import kotlinx.coroutines.flow.FlowCollector

class EliminarCoordenadaCollector(private val model: CoordenadasViewModel, private val coordenada: TallerCoordenada) : FlowCollector<Result<CoordenadasResponse>> {
    override suspend fun emit(value: Result<CoordenadasResponse>) {
        value.fold(
            onSuccess = { response ->
                Log.d("coordenadas", "Coordenada eliminada exitosamente")
                // Remover la coordenada de la lista
                model._uiState.value.tallerSeleccionado?.let { talleConCoords ->
                    val coordenadasActualizadas = talleConCoords.coordenadas.filter { it.id != coordenada.id }
                    val tallerActualizado = talleConCoords.copy(coordenadas = coordenadasActualizadas)
                    model._uiState.value = model._uiState.value.copy(
                        tallerSeleccionado = tallerActualizado,
                        coordenadasTaller = coordenadasActualizadas,
                        mostrarDialogoExito = true,
                        successMessage = "Coordenada eliminada exitosamente"
                    )
                }
                // Cerrar diálogo de edición
                model._edicionState.value = EdicionCoordenadasState()
            },
            onFailure = { error ->
                Log.e("coordenadas", "Error al eliminar coordenada", error)
                model._edicionState.value = model._edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al eliminar: ${error.message}"
                )
            }
        )
    }
}
