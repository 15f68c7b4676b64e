package com.cysarix.socanextapp.data.models

/**
 * Wrapper que combina informaci√≥n de taller y sus coordenadas
 * Permite determinar si puede asignar chips basado en tener coordenada aprobada
 */
data class TallerConCoordenadas(
    val tallerInfo: TallerInfo,
    val coordenadas: List<TallerCoordenada>,
    val tieneCoordenadasAprobadas: Boolean,
    val coordenadasPendientes: Int,
    val coordenadasRechazadas: Int
) {
    /**
     * Obtiene la primera coordenada aprobada y activa, si existe
     */
    val primeraCoordenadasAprobada: TallerCoordenada? get() {
        return coordenadas.firstOrNull { it.isAprobadaYActiva }
    }

    /**
     * Determina si se puede asignar chips basado en el estado de coordenadas
     */
    fun puedeAsignarChips(): Boolean {
        // This relies only on the flag and does not check coordenadas, so the two can disagree.
        return tieneCoordenadasAprobadas
    }

    /**
     * Genera un resumen legible del estado de coordenadas
     */
    fun getResumenCoordenadas(): String {
        val resumenParts = mutableListOf<String>()
        
        if (tieneCoordenadasAprobadas) {
            // This counts the list, not the flag, so a true flag with no matching entry prints "0
            // aprobadas".
            val aprobadas = coordenadas.count { it.isAprobadaYActiva }
            resumenParts.add("$aprobadas aprobada${if (aprobadas != 1) "s" else ""}")
        }
        
        if (coordenadasPendientes > 0) {
            resumenParts.add("$coordenadasPendientes pendiente${if (coordenadasPendientes != 1) "s" else ""}")
        }
        
        if (coordenadasRechazadas > 0) {
            resumenParts.add("$coordenadasRechazadas rechazada${if (coordenadasRechazadas != 1) "s" else ""}")
        }
        
        // This is reached only with no approval flag and zero pending and rejected counts.
        return if (resumenParts.isEmpty()) "Sin coordenadas" else resumenParts.joinToString(", ")
    }

    /**
     * Calcula la puntuaci√≥n de prioridad para ordenamiento
     * Mayor puntuaci√≥n = mayor prioridad
     */
    fun getPuntuacionPrioridad(): Int {
        var puntuacion = 0
        
        // Talleres con coordenadas aprobadas tienen m√°xima prioridad
        if (tieneCoordenadasAprobadas) {
            puntuacion += 100
            // Two approved-and-active coordinates give 100 + 20 = 120. Pending-only scores 50, and
            // rejected-only scores 0.
            puntuacion += coordenadas.count { it.isAprobadaYActiva } * 10
        }
        
        // Talleres con coordenadas pendientes tienen prioridad media
        if (!tieneCoordenadasAprobadas && coordenadasPendientes > 0) {
            // Pending counts are ignored once an approval exists, so they never add to an approved
            // score.
            puntuacion += 50
        }
        
        return puntuacion
    }

    companion object {
        /**
         * Comparador para ordenar talleres con est√° logica:
         * 1¬∫. Criterio principal: N√∫mero de usos (talleres m√°s usados primero)
         * 2¬∫. Criterio secundario: Estado de coordenadas (aprobadas > pendientes > rechazadas)
         */
        fun comparadorPorUsoYEstado(getUsosTaller: (Int) -> Int): Comparator<TallerConCoordenadas> {
            // Usage count dominates. The lambda runs on every comparison, so it must be cheap and
            // stable during a sort.
            return compareByDescending<TallerConCoordenadas> { 
                getUsosTaller(it.tallerInfo.id) 
            }.thenByDescending { it.getPuntuacionPrioridad() }
             .thenBy { it.tallerInfo.nomTaller }
        }
        
        /**
         * Comparador simple por estado de coordenadas √∫nicamente
         */
        fun comparadorPorEstado(): Comparator<TallerConCoordenadas> {
            return compareByDescending<TallerConCoordenadas> { 
                it.getPuntuacionPrioridad() 
            }.thenBy { it.tallerInfo.nomTaller }
        }
    }
}
