/*
 * Ranks each coordinate into one of three priority buckets and compares only the bucket numbers,
 * so coordinates in the same bucket compare as equal; ThenByComparator can wrap it to break those
 * ties.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerCoordenada
import kotlin.comparisons.compareValues

class CoordenadaPrioridadComparator : Comparator<TallerCoordenada>{
    override fun compare(a: TallerCoordenada?, b: TallerCoordenada?): Int {
        // Función helper para determinar prioridad
        fun getPrioridad(coordenada: TallerCoordenada): Int {
            return when {
                // This check runs first, so a coordinate that matches isAprobadaYActiva gets
                // bucket 0 even if its estadoCoordenada is PENDIENTE.
                coordenada.isAprobadaYActiva -> 0 // Máxima prioridad
                coordenada.estadoCoordenada == EstadoCoordenada.PENDIENTE -> 1 // Segunda prioridad
                else -> 2 // Tercera prioridad (todos los demás estados)
            }
        }
        // For example, a coordinate in bucket 0 against a PENDIENTE one gives compareValues(0, 1)
        // < 0, so the first sorts ahead.
        return compareValues(getPrioridad(a!!), getPrioridad(b!!))
    }
}
