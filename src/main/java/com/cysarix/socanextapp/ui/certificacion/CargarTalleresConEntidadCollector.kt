/*
 * Turns the result of a taller-list request into UI state, following the same steps as
 * CargarTalleresCollector with two differences. It keeps the server's order instead of sorting,
 * and it never writes talleresFiltrados. That list therefore keeps its previous contents until a
 * successful background coordinate load rewrites it. In every branch, the success message given at
 * construction is written back.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector para cargar talleres con entidad.
 */
internal class CargarTalleresConEntidadCollector(
    private val model: CoordenadasViewModel,
    private val currentSuccessMessage: String?
) : FlowCollector<Result<TallerResponse>> {
    
    override suspend fun emit(result: Result<TallerResponse>) {
        // On failure, talleres keeps its previous value and only isLoading, the error message and
        // the success message change.
        result.fold(
            onSuccess = { response ->
                if (response.result.isNotEmpty()) {
                    // These are placeholders with empty coordinates and zero counters, to be
                    // replaced per taller by the background load.
                    val tallerConCoordenadasList = response.result.map { taller ->
                        TallerConCoordenadas(
                            tallerInfo = taller,
                            coordenadas = emptyList(),
                            tieneCoordenadasAprobadas = false,
                            coordenadasPendientes = 0,
                            coordenadasRechazadas = 0
                        )
                    }
                    // The list is published before the background load starts, because that load
                    // matches results by id against the current state's talleres.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        talleres = tallerConCoordenadasList,
                        errorMessage = null,
                        successMessage = currentSuccessMessage
                    )
                    
                    // Cargar coordenadas en segundo plano para cada taller
                    model.cargarCoordenadasEnSegundoPlano(tallerConCoordenadasList)
                } else {
                    // talleres is emptied, but talleresFiltrados is left as it was, so it can
                    // still hold tallers from an earlier load.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        talleres = emptyList(),
                        errorMessage = "No se encontraron talleres disponibles",
                        successMessage = currentSuccessMessage
                    )
                }
            },
            onFailure = { error ->
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al cargar talleres: ${error.message}",
                    successMessage = currentSuccessMessage
                )
            }
        )
    }
}
