package com.cysarix.socanextapp.data.repository

import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Obtiene las coordenadas de cada taller y emite la lista resultante,
 * o el error si alguna consulta falla.
 */
suspend fun FlowCollector<Result<List<TallerConCoordenadas>>>.collectTalleresConCoordenadas(
    talleres: List<TallerInfo>,
    repository: CoordenadasRepository
) {
    // One entry per taller: a taller whose coordinates fail to load is kept with none. An empty
    // input emits an empty success.
    val result = mutableListOf<TallerConCoordenadas>()
    try {
        talleres.forEach { taller ->
            get_coordenadas_taller(taller.id, repository).collect(TalleresConCoordenadasCollector(taller, result))
        }
    } catch (e: Exception) {
        emit(Result.failure(e))
        return
    }
    // Emitted once, after every coordinate flow completes. Any exception before this discards
    // the partial list.
    emit(Result.success(result))
}
