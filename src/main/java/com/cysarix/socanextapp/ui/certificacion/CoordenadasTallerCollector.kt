/*
 * Takes the result of loading one taller's coordinates and folds it into the view model's shared
 * `_uiState`. On success it counts coordinates by state and builds an updated
 * `TallerConCoordenadas`. It then swaps that taller into the list by id and writes one state copy
 * that selects it, together with the value of `primeraCoordenadasAprobada`. On failure it clears
 * loading, sets an error message, keeps the original taller selected and turns off chip
 * assignment. The collector keeps no state of its own, so each emission fully recomputes the state
 * and the latest result wins.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.CoordenadasUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Procesa resultados de carga de coordenadas por taller y recalcula estados.
 */
internal class CoordenadasTallerCollector(
    private val taller: TallerConCoordenadas,
    private val model: CoordenadasViewModel
) : FlowCollector<Result<List<TallerCoordenada>>> {
    override suspend fun emit(value: Result<List<TallerCoordenada>>) {
        // Exactly one of `onSuccess` and `onFailure` runs for a given `Result`, so every emission
        // updates the state once.
        value
            .onSuccess { coordenadas ->
                Log.d("CoordenadasViewModel", "=== COORDENADAS CARGADAS ===")
                Log.d("CoordenadasViewModel", "Taller: ${taller.tallerInfo.nomTaller} - ${coordenadas.size} coordenadas cargadas")

                // Log detallado de cada coordenada cargada
                coordenadas.forEachIndexed { index, coordenada ->
                    Log.d(
                        "CoordenadasViewModel",
                        "Coordenada $index: ID=${coordenada.id}, alias=${coordenada.alias}, autorizado=${coordenada.autorizado}, estado=${coordenada.estado}, lat=${coordenada.latitud}, lng=${coordenada.longitud}"
                    )
                }

                // Whether this list is empty decides `tieneCoordenadasAprobadas`.
                val coordenadasAprobadas = coordenadas.filter { it.isAprobadaYActiva }

                // Contar coordenadas pendientes y rechazadas
                val pendientes = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.PENDIENTE }
                // Coordinates in any other state land in neither count; for example, five
                // coordinates with two pending and one rejected give 2 and 1.
                val rechazadas = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.RECHAZADA }

                Log.d("CoordenadasViewModel", "=== ESTADOS CALCULADOS ===")
                Log.d("CoordenadasViewModel", "Estados: ${coordenadasAprobadas.size} aprobadas, $pendientes pendientes, $rechazadas rechazadas")

                // Ordenar coordenadas
                val coordenadasOrdenadas = coordenadas.sortedWith(
                    compareBy<TallerCoordenada> { !it.isAprobadaYActiva }
                        .thenBy { it.estadoCoordenada }
                )

                // This object keeps the list in load order. Only `coordenadasTaller` gets the
                // sorted copy: approved-and-active first (false sorts before true), then by the
                // natural order of `estadoCoordenada`. Ties keep load order because `sortedWith`
                // is stable.
                val tallerActualizado = TallerConCoordenadas(
                    tallerInfo = taller.tallerInfo,
                    coordenadas = coordenadas,
                    tieneCoordenadasAprobadas = coordenadasAprobadas.isNotEmpty(),
                    coordenadasPendientes = pendientes,
                    coordenadasRechazadas = rechazadas
                )

                // Primera coordenada aprobada del taller
                val primeraAprobada = tallerActualizado.primeraCoordenadasAprobada

                Log.d("CoordenadasViewModel", "Actualizando lista de talleres...")
                Log.d("CoordenadasViewModel", "Talleres antes de actualizar: ${model._uiState.value.talleres.size}")
                model._uiState.value.talleres.forEach { t ->
                    Log.d("CoordenadasViewModel", "Taller en lista: ID=${t.tallerInfo.id}, Nombre=${t.tallerInfo.nomTaller}, Coordenadas=${t.coordenadas.size}")
                }

                // Every entry whose id matches is replaced and all others are kept. If no id
                // matches, the list keeps its content, yet `tallerSeleccionado` still becomes the
                // updated taller.
                val talleresActualizados = model._uiState.value.talleres.map { currentTaller ->
                    if (currentTaller.tallerInfo.id == taller.tallerInfo.id) {
                        Log.d("CoordenadasViewModel", "Actualizando taller ID=${currentTaller.tallerInfo.id} con ${tallerActualizado.coordenadas.size} coordenadas")
                        tallerActualizado
                    } else currentTaller
                }

                Log.d("CoordenadasViewModel", "Talleres después de actualizar: ${talleresActualizados.size}")
                talleresActualizados.forEach { t ->
                    Log.d("CoordenadasViewModel", "Taller actualizado: ID=${t.tallerInfo.id}, Nombre=${t.tallerInfo.nomTaller}, Coordenadas=${t.coordenadas.size}")
                }

                // A single assignment of a copied state, so observers see the list, selection,
                // chip flag and sorted coordinates change together. Fields not named here carry
                // over from the current value.
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    talleres = talleresActualizados,
                    tallerSeleccionado = tallerActualizado,
                    coordenadaSeleccionada = primeraAprobada,
                    errorMessage = null,
                    puedeAsignarChip = tallerActualizado.puedeAsignarChips(),
                    coordenadasTaller = coordenadasOrdenadas
                )
            }
            .onFailure { error ->
                model._uiState.value = model._uiState.value.copy(
                    isLoading = false,
                    errorMessage = "No se pudieron cargar las coordenadas del taller: ${error.message}",
                    tallerSeleccionado = taller,
                    coordenadaSeleccionada = null,
                    puedeAsignarChip = false
                )
            }
    }
}
