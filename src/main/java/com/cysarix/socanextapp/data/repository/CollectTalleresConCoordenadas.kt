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
    // Tallers whose coordinates come back null are left out, so the list can be shorter than
    // talleres. An empty input emits an empty success.
    val result = mutableListOf<TallerConCoordenadas>()
    try {
        talleres.forEach { taller ->
            repository.getCoordenadasTaller(taller.id).collect { coords ->
                if (coords != null) {
                    result.add(
                        TallerConCoordenadas(
                            id = taller.id,
                            nombreComercial = taller.nombre.ifEmpty { taller.razonSocial },
                            razonSocial = taller.razonSocial,
                            direccion = taller.direccion,
                            latitud = coords.latitud,
                            longitud = coords.longitud
                        )
                    )
                }
            }
        }
        // Emitted once, after every coordinate flow completes. Any exception before this discards
        // the partial list.
        emit(Result.success(result))
    } catch (e: Exception) {
        emit(Result.failure(e))
    }
}
