/*
 * Gson maps a JSON workshop-coordinate record onto this data class, and computed getters turn its
 * integer flags into an EstadoCoordenada and its text latitude and longitude into numbers.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * JSON keys follow each SerializedName rather than the property name, so nombreTaller is read from
 * nombre_taller.
 */
data class TallerCoordenada(
    @SerializedName("id") val id: Int,
    @SerializedName("tipo") val tipo: String,
    @SerializedName("idEst") val idEst: Int,
    @SerializedName("idEntidad") val idEntidad: Int,
    @SerializedName("idInspeccion") val idInspeccion: Int? = null,
    @SerializedName("alias") val alias: String? = null,
    @SerializedName("autorizado") val autorizado: Int,
    @SerializedName("latitud") val latitud: String,
    @SerializedName("longitud") val longitud: String,
    @SerializedName("radioPermitido") val radioPermitido: Int? = null,
    @SerializedName("idInspector") val idInspector: Int,
    @SerializedName("observaciones") val observaciones: String? = null,
    @SerializedName("estado") val estado: Int,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String,
    @SerializedName("nombre_taller") val nombreTaller: String? = null,
    @SerializedName("inspector_nombre") val inspectorNombre: String? = null,
    @SerializedName("entidad_nombre") val entidadNombre: String? = null
) {
    // Función helper para determinar el estado de la coordenada
    val estadoCoordenada: EstadoCoordenada get() {
        // Checks run in order, and any flag pair not listed falls to PENDIENTE, for example
        // autorizado 1 with estado 0, or autorizado 2 with estado 1.
        return when {
            autorizado == 1 && estado == 1 -> EstadoCoordenada.APROBADA
            autorizado == 0 && estado == 1 -> EstadoCoordenada.PENDIENTE
            autorizado == 0 && estado == 0 -> EstadoCoordenada.RECHAZADA
            else -> EstadoCoordenada.PENDIENTE
        }
    }

    // Helper para convertir las coordenadas String a Double
    val latitudDouble: Double get() = latitud.toDoubleOrNull() ?: 0.0
    /**
     * Text that does not parse as a number, such as "12,5" with a comma, yields 0.0, which cannot
     * be told apart from a real zero coordinate.
     */
    val longitudDouble: Double get() = longitud.toDoubleOrNull() ?: 0.0

    // Helper para saber si esta coordenada está aprobada y activa
    val isAprobadaYActiva: Boolean get() = autorizado == 1 && estado == 1
}
