/*
 * Turns the result of a taller-list request into UI state. On a non-empty success, each taller is
 * wrapped with empty coordinates and zero counters, then sorted with ordenarTalleresPorUso. The
 * sorted list is published as both talleres and talleresFiltrados, and then passed to
 * cargarCoordenadasEnSegundoPlano so the coordinates fill in later. In every branch, the success
 * message given at construction is written back, so a message set before the reload survives it.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector para cargar talleres.
 */
internal class CargarTalleresCollector(
    private val model: CoordenadasViewModel,
    private val currentSuccessMessage: String?
) : FlowCollector<Result<TallerResponse>> {
    
    override suspend fun emit(result: Result<TallerResponse>) {
        // On failure, talleres keeps its previous value, but talleresFiltrados is emptied and an
        // error message containing the exception message is set.
        result.fold(
            onSuccess = { response ->
                if (response.result.isNotEmpty()) {
                    // These are placeholders. Until the background load for a taller succeeds, it
                    // shows no coordinates, zero counters and tieneCoordenadasAprobadas false.
                    val tallerConCoordenadasList = response.result.map { talleres ->
                        TallerConCoordenadas(
                            tallerInfo = talleres,
                            coordenadas = emptyList(),
                            tieneCoordenadasAprobadas = false,
                            coordenadasPendientes = 0,
                            coordenadasRechazadas = 0
                        )
                    }
                    
                    // Ordenar los talleres por uso
                    val talleresOrdenados = model.ordenarTalleresPorUso(tallerConCoordenadasList)
                    
                    // The state must hold the new list before the background load starts. The
                    // merge looks up each taller by id in the current state's talleres, so results
                    // for tallers not yet published would find no match and be dropped.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        talleres = talleresOrdenados,
                        errorMessage = null,
                        successMessage = currentSuccessMessage,
                        talleresFiltrados = talleresOrdenados // Inicializar talleresFiltrados con todos los talleres
                    )
                    
                    // Cargar coordenadas en segundo plano para cada taller
                    model.cargarCoordenadasEnSegundoPlano(talleresOrdenados)
                } else {
                    // An empty result clears both lists and sets an error message, and no
                    // coordinate loading is started.
                    model._uiState.value = model._uiState.value.copy(
                        isLoading = false,
                        talleres = emptyList(),
                        errorMessage = "No se encontraron talleres disponibles",
                        successMessage = currentSuccessMessage,
                        talleresFiltrados = emptyList()
                    )
                }
            },
            onFailure = { error ->
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error al cargar talleres: ${error.message}",
                    successMessage = currentSuccessMessage,
                    talleresFiltrados = emptyList()
                )
            }
        )
    }
}
