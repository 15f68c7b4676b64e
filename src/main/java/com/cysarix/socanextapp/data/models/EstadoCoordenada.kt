package com.cysarix.socanextapp.data.models

/**
 * Estados de las coordenadas
 */
enum class EstadoCoordenada(val displayName: String, val color: String) {
    /**
     * Each color is a six-digit #RRGGBB hex string paired with its display name.
     */
    PENDIENTE("Pendiente", "#FFA726"),  // Naranja
    APROBADA("Aprobada", "#66BB6A"),     // Verde
    RECHAZADA("Rechazada", "#EF5350")    // Rojo
}
