/*
 * Describes one chip sale record that Gson maps from JSON, with each property bound to the key
 * named in its @SerializedName annotation rather than to the Kotlin name.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only observaciones and vehiculoExterno are declared as nullable types.
 */
data class VentaChipData(
    @SerializedName("id") val id: Int,
    @SerializedName("idEnt") val idEnt: Int,
    @SerializedName("idInspector") val idInspector: Int,
    @SerializedName("placa") val placa: String,
    @SerializedName("fechaVenta") val fechaVenta: String,
    @SerializedName("idChip") val idChip: String,
    @SerializedName("tipoVenta") val tipoVenta: String,
    @SerializedName("observaciones") val observaciones: String?,
    @SerializedName("idEst") val idEst: Int,
    @SerializedName("vehiculoExterno") val vehiculoExterno: Int?,
    @SerializedName("estado") val estado: Int
)
