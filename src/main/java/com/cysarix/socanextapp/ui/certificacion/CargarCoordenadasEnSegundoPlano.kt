/*
 * Loads each taller's coordinates concurrently and merges them into the view model's UI state.
 * Each taller gets its own coroutine in the caller's scope. That coroutine collects from the
 * repository and looks the taller up by tallerInfo.id in the current state's talleres, not in the
 * list passed in. It replaces that taller's coordinates and derived counters. When a search is
 * active, it also recomputes talleresFiltrados through the model's filter. Results arrive in
 * whatever order the repository answers, and each one reads and writes the shared _uiState.
 * Failures are only logged and never set errorMessage.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Carga las coordenadas en segundo plano para cada taller.
 */
internal class CargarCoordenadasEnSegundoPlano(
    private val talleres: List<TallerConCoordenadas>,
    private val model: CoordenadasViewModel
) {
    
    /**
     * Returns as soon as the coroutines are launched, and an empty list launches none. Cancelling
     * the scope cancels every pending load.
     */
    operator fun invoke(coroutineScope: CoroutineScope) {
        // Each taller keeps its own lookup key in the launched coroutine, so one slow or failing
        // taller does not hold back the others.
        talleres.forEach { taller ->
            coroutineScope.launch {
                try {
                    // collect runs for every emission of the repository flow. A later emission
                    // overwrites this taller's coordinates and counters from an earlier one.
                    model.coordenadasRepository.getCoordenadasTaller(taller.tallerInfo.id)
                        .collect { result ->
                            result.fold(
                                onSuccess = { coordenadas ->
                                    // Actualizar la información de coordenadas para este taller
                                    val talleresActualizados = model._uiState.value.talleres.map { tallerActual ->
                                        if (tallerActual.tallerInfo.id == taller.tallerInfo.id) {
                                            // tieneCoordenadasAprobadas is true when at least one
                                            // coordinate passes isAprobadaYActiva.
                                            val coordenadasActivas = coordenadas.filter { it.isAprobadaYActiva }
                                            // The counters depend only on estadoCoordenada. For
                                            // example, states PENDIENTE, PENDIENTE, RECHAZADA give
                                            // 2 pending and 1 rejected.
                                            val coordenadasPend = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.PENDIENTE }
                                            val coordenadasRechaz = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.RECHAZADA }
                                            // The fetched list replaces the taller's coordinates
                                            // rather than being appended to them.
                                            tallerActual.copy(
                                                coordenadas = coordenadas,
                                                tieneCoordenadasAprobadas = coordenadasActivas.isNotEmpty(),
                                                coordenadasPendientes = coordenadasPend,
                                                coordenadasRechazadas = coordenadasRechaz
                                            )
                                        } else {
                                            // If the taller is no longer in the state, for example
                                            // because a new load replaced the list, nothing
                                            // matches and the contents stay the same.
                                            tallerActual
                                        }
                                    }
                                    
                                    // Actualizar el UI solo si la lista de talleres conserva su tamaño
                                    if (model._uiState.value.talleres.size == talleresActualizados.size) {
                                        // Actualizar solo la información de coordenadas, manteniendo talleresFiltrados
                                        val talleresFiltradosActualizados = if (model._uiState.value.isSearchActive) {
                                            // Si hay búsqueda activa, actualizar talleresFiltrados manteniendo el filtro
                                            model.filtrarTalleresSinActualizarEstado(talleresActualizados, model._uiState.value.searchText)
                                        } else {
                                            // With no search active, the filtered list is simply
                                            // the full updated list.
                                            talleresActualizados
                                        }
                                        
                                        // Only talleres and talleresFiltrados are written; loading
                                        // flags and messages are left as they are.
                                        model._uiState.value = model._uiState.value.copy(
                                            talleres = talleresActualizados,
                                            talleresFiltrados = talleresFiltradosActualizados
                                        )
                                    }
                                },
                                onFailure = { error ->
                                    Log.w("CoordenadasViewModel", "Error al cargar coordenadas para taller ${taller.tallerInfo.id}: ${error.message}")
                                    // No actualizar el estado de error para coordenadas
                                }
                            )
                        }
                } catch (e: Exception) {
                    // A thrown exception ends only this taller's coroutine after logging; it is
                    // caught here, so the other launched loads keep running.
                    Log.w("CoordenadasViewModel", "Excepción al cargar coordenadas para taller ${taller.tallerInfo.id}: ${e.message}")
                }
            }
        }
    }
}
