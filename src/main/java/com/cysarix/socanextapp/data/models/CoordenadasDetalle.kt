/*
 * Gson-mapped record of one coordinate entry, with status checks that read only the nullable
 * estado, autorizado and observaciones fields. The pending and rejected checks treat null like 0,
 * so a record missing both status values counts as pending.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo para una coordenada individual
 */
data class CoordenadasDetalle(
    @SerializedName("id")
    val id: Int,

    @SerializedName("tipo")
    val tipo: String,

    @SerializedName("idEst")
    val idEst: Int,

    @SerializedName("idEntidad")
    val idEntidad: Int,

    @SerializedName("idInspeccion")
    val idInspeccion: Int?,

    @SerializedName("alias")
    val alias: String,

    @SerializedName("autorizado")
    val autorizado: Int?,

    @SerializedName("latitud")
    val latitud: String,

    @SerializedName("longitud")
    val longitud: String,

    @SerializedName("radioPermitido")
    val radioPermitido: Int?,

    @SerializedName("idInspector")
    val idInspector: Int?,

    @SerializedName("observaciones")
    val observaciones: String?,

    @SerializedName("estado")
    val estado: Int?,

    @SerializedName("createdAt")
    val createdAt: String,

    @SerializedName("updatedAt")
    val updatedAt: String
) {
    /**
     * Verifica si la coordenada está aprobada
     */
    fun estaAprobado(): Boolean {
        // Only exactly 1 passes, and a null estado is not approved.
        return estado == 1
    }

    /**
     * Verifica si la coordenada está autorizada
     */
    fun estaAutorizado(): Boolean {
        // Independent of estado, so autorizado 1 with estado 0 is authorized yet not approved.
        return autorizado == 1
    }

    /**
     * Verifica si la coordenada está pendiente
     */
    fun estaPendiente(): Boolean {
        // Any other value in either field, such as estado 2, makes the record not pending.
        return ((estado == null || estado == 0) && (autorizado == null || autorizado == 0))
    }

    /**
     * Verifica si la coordenada fue rechazada
     */
    fun estaRechazado(): Boolean {
        // Repeats the pending condition, so every rejected record also returns true from
        // estaPendiente, and a null observaciones is never rejected.
        return ((estado == null || estado == 0) && (autorizado == null || autorizado == 0)) &&
               (observaciones?.contains("RECHAZADA", ignoreCase = true) == true)
    }
}
