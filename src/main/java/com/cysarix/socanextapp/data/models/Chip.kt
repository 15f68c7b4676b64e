/*
 * Models a chip record parsed by Gson, binding short JSON keys like idVeh to longer property
 * names.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class Chip(
    @SerializedName("id")
    val id: Int,
    @SerializedName("idVeh")
    val idVehiculo: Int,
    @SerializedName("idTipChip")
    val idTipoChip: Int,
    @SerializedName("numero")
    val numero: String,
    @SerializedName("estado")
    val estado: Int, // 0 = activo, 1 = inactivo
    @SerializedName("fechaMV")
    val fechaModificacion: String,
    @SerializedName("nomChip")
    val nombreChip: String,
    @SerializedName("placa")
    val placa: String
) {
    /**
     * Only 0 is active; 1 and unknown codes return false.
     */
    fun isActive(): Boolean = estado == 0

    /**
     * Codes other than 0 or 1, e.g. 2, yield DESCONOCIDO.
     */
    fun getEstadoNombre(): String = when (estado) {
        0 -> "ACTIVO"
        1 -> "INACTIVO"
        else -> "DESCONOCIDO"
    }
}
