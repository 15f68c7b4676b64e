/*
 * Holds the fields of a chip sale that Gson maps to JSON keys through @SerializedName; it lacks
 * the id, fechaVenta and estado fields that VentaChipData carries.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class VentaChipRequest(
    @SerializedName("idEnt") val idEnt: Int,
    @SerializedName("idInspector") val idInspector: Int,
    @SerializedName("idEst") val idEst: Int,
    @SerializedName("placa") val placa: String,
    @SerializedName("tipoVenta") val tipoVenta: String,
    @SerializedName("idChip") val idChip: String,
    @SerializedName("observaciones") val observaciones: String?,
    @SerializedName("vehiculoExterno") val vehiculoExterno: Int?
)
