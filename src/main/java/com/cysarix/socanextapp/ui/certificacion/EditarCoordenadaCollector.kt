/*
 * Handles the result emitted by an edit request for one coordinate. On success it patches the
 * matching entry in tallerSeleccionado's coordinate list with the new alias, radius, notes and a
 * fresh timestamp. It writes the same patched list into both tallerSeleccionado and
 * coordenadasTaller so the two stay in sync, and flags the success dialog. It then resets the edit
 * state to a fresh EdicionCoordenadasState. On failure it keeps the edit state, clears isLoading
 * and stores the error text there.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

/**
 * The constructor values are applied to the local copy as given, except observaciones, which is
 * normalised below.
 */
class EditarCoordenadaCollector(private val model: CoordenadasViewModel, private val coordenada: TallerCoordenada, private val alias: String?, private val radioPermitido: Int?, private val observaciones: String?) : FlowCollector<Result<CoordenadasResponse>> {
    override suspend fun emit(value: Result<CoordenadasResponse>) {
        value.fold(
            onSuccess = { response ->
                Log.d("coordenadas", "Coordenada editada exitosamente")
                // Actualizar la coordenada en la lista
                model._uiState.value.tallerSeleccionado?.let { talleConCoords ->
                    val coordenadasActualizadas = talleConCoords.coordenadas.map { coord ->
                        if (coord.id == coordenada.id) {
                            // Only the entry whose id equals the edited coordinate's id is
                            // replaced, and map keeps the list order.
                            coord.copy(
                                alias = alias,
                                radioPermitido = radioPermitido,
                                observaciones = if(observaciones.isNullOrBlank()) null else observaciones,
                                updatedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
                            )
                        } else {
                            coord
                        }
                    }
                    val tallerActualizado = talleConCoords.copy(coordenadas = coordenadasActualizadas)
                    // If tallerSeleccionado is null, this whole block is skipped and no success
                    // dialog is flagged, but the edit state below is still reset.
                    model._uiState.value = model._uiState.value.copy(
                        tallerSeleccionado = tallerActualizado,
                        coordenadasTaller = coordenadasActualizadas,
                        mostrarDialogoExito = true,
                        successMessage = "Coordenada actualizada exitosamente"
                    )
                }
                // Cerrar diálogo de edición
                model._edicionState.value = EdicionCoordenadasState()
            },
            onFailure = { error ->
                Log.e("coordenadas", "Error al editar coordenada", error)
                model._edicionState.value = model._edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al editar: ${error.message}"
                )
            }
        )
    }
}
