/*
 * Handles the result of a reject request for one coordinate. On success it marks the matching
 * entry in tallerSeleccionado with estado and autorizado set to 0 and a new local timestamp. It
 * picks an "anulada" or "rechazada" message based on the coordinate as it was passed in. Unlike
 * the edit and delete collectors, it reports through the main UI state and clears that state's
 * isLoading. It updates neither coordenadasTaller nor mostrarDialogoExito. On failure the error
 * also goes to the main UI state.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerCoordenada
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

class RechazarCoordenadaCollector(private val model: CoordenadasViewModel, private val coordenada: TallerCoordenada) : FlowCollector<Result<CoordenadasResponse>> {
    override suspend fun emit(value: Result<CoordenadasResponse>) {
        value.fold(
            onSuccess = { response ->
                Log.d("CoordenadasViewModel", "Coordenada rechazada exitosamente")
                // Actualizar la coordenada en la lista como rechazada
                model._uiState.value.tallerSeleccionado?.let { talleConCoords ->
                    val coordenadasActualizadas = talleConCoords.coordenadas.map { coord ->
                        if (coord.id == coordenada.id) {
                            // Only estado, autorizado and updatedAt change; every other field
                            // keeps its value.
                            coord.copy(
                                estado = 0,
                                autorizado = 0,
                                updatedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
                            )
                        } else {
                            coord
                        }
                    }
                    val tallerActualizado = talleConCoords.copy(coordenadas = coordenadasActualizadas)
                   
                    // Mensaje diferente según el estado de la coordenada
                    val mensaje = if (coordenada.isAprobadaYActiva) "Coordenada anulada exitosamente" else "Coordenada rechazada exitosamente"
                   
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        tallerSeleccionado = tallerActualizado,
                        successMessage = mensaje
                    )
                } ?: run {
                    // Si no hay tallerSeleccionado, mostrar el mensaje de todas formas
                    val mensaje = if (coordenada.isAprobadaYActiva) "Coordenada anulada exitosamente" else "Coordenada rechazada exitosamente"
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        successMessage = mensaje
                    )
                }
            },
            onFailure = { error ->
                Log.e("CoordenadasViewModel", "Error al rechazar coordenada", error)
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al rechazar coordenada: ${error.message}"
                )
            }
        )
    }
}
