/*
 * Applies the result of an approve-coordinate request to the view model's shared UI state. The
 * collector holds the view model and the coordinate being approved. On success, it rewrites the
 * matching coordinate inside the selected taller, if one is selected. On success or failure, it
 * clears isLoading and sets either a success message or an error message. Every write replaces the
 * whole state through copy.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerCoordenada
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector para la aprobación de una coordenada.
 */
internal class AprobarCoordenadaCollector(
    private val model: CoordenadasViewModel,
    private val coordenada: TallerCoordenada
) : FlowCollector<Result<CoordenadasResponse>> {
    
    /**
     * The response body is never read; only success or failure matters. If the flow emits more
     * than once, each emission rewrites the state again.
     */
    override suspend fun emit(result: Result<CoordenadasResponse>) {
        result.fold(
            onSuccess = { response ->
                Log.d("CoordenadasViewModel", "Coordenada aprobada exitosamente")
                
                // Actualizar la coordenada localmente de forma inmutable
                val taller = model._uiState.value.tallerSeleccionado
                if (taller != null) {
                    // Matching is by id only. If the selected taller does not contain this
                    // coordinate, the list comes back unchanged but the success message is still
                    // shown.
                    val coordenadasActualizadas = taller.coordenadas.map { c ->
                        if (c.id == coordenada.id) {
                            // A new formatter is built for each matching coordinate. It uses the
                            // device's default locale and time zone and writes no zone offset.
                            val fechaAprobacion = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
                            // Both autorizado and estado are set to 1 locally, without reloading
                            // from the server.
                            c.copy(autorizado = 1, estado = 1, updatedAt = fechaAprobacion)
                        } else c
                    }
                    
                    val tallerActualizado = taller.copy(coordenadas = coordenadasActualizadas)
                    
                    // A new taller instance replaces tallerSeleccionado, so observers comparing
                    // state see the change.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        tallerSeleccionado = tallerActualizado,
                        successMessage = "Coordenada aprobada exitosamente"
                    )
                } else {
                    // With no selected taller there is nothing local to patch, so only the flags
                    // and message change.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        successMessage = "Coordenada aprobada exitosamente"
                    )
                }
            },
            onFailure = { error ->
                Log.e("CoordenadasViewModel", "Error al aprobar coordenada", error)
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al aprobar coordenada: ${error.message}"
                )
            }
        )
    }
}
