/*
 * Acts as the collector for the Result type that get_coordenadas_taller emits, adding one summary
 * per emitted value for a single workshop to a caller-owned mutable list. A failed result still
 * adds an entry with no coordinates and zero counts, so the workshop stays in the list. The caller
 * creates one collector per workshop and then reads the shared list after collection.
 */
package com.cysarix.socanextapp.data.repository

import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.data.models.TallerInfo
import kotlinx.coroutines.flow.FlowCollector

// Clase para manejar el Flow y actualizar la lista
internal class TalleresConCoordenadasCollector(
    private val taller: TallerInfo,
    private val talleresConCoordenadas: MutableList<TallerConCoordenadas>
) : FlowCollector<Result<List<TallerCoordenada>>> {
    
    /**
     * A flow that emits twice would add two entries for the same workshop.
     */
    override suspend fun emit(value: Result<List<TallerCoordenada>>) {
        if (value.isSuccess) {
            val coordenadas = value.getOrThrow()
            // Only the existence of approved coordinates is kept, as a boolean; the filtered list
            // itself is not stored.
            val coordenadasAutorizadas = coordenadas.filter { it.isAprobadaYActiva }
            // Coordinates in states other than PENDIENTE or RECHAZADA are counted in neither
            // total.
            val coordenadasPendientes = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.PENDIENTE }
            val coordenadasRechazadas = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.RECHAZADA }
            talleresConCoordenadas.add(
                TallerConCoordenadas(
                    tallerInfo = taller,
                    coordenadas = coordenadas,
                    tieneCoordenadasAprobadas = coordenadasAutorizadas.isNotEmpty(),
                    coordenadasPendientes = coordenadasPendientes,
                    coordenadasRechazadas = coordenadasRechazadas
                )
            )
        } else {
            // The failure's exception is dropped, so the caller cannot tell a failed fetch from a
            // workshop with no coordinates.
            talleresConCoordenadas.add(
                TallerConCoordenadas(
                    tallerInfo = taller,
                    coordenadas = emptyList(),
                    tieneCoordenadasAprobadas = false,
                    coordenadasPendientes = 0,
                    coordenadasRechazadas = 0
                )
            )
        }
    }
}
