/*
 * All four fields are nullable and default to null, so any key missing from the JSON ends up null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class RegistroVehiculoData(
    @SerializedName("idReg") val idReg: Int? = null,
    @SerializedName("placa") val placa: String? = null,
    @SerializedName("vin") val vin: String? = null,
    @SerializedName("idVeh") val idVeh: Int? = null
)
