/*
 * Holds the parsed reply to a vehicle registration; every parameter has a default, so keys absent
 * from the JSON leave success false and the nullable fields null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class RegistroVehiculoResponse(
    @SerializedName("message") val message: String = "",
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("data") val data: RegistroVehiculoData? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("statusCode") val statusCode: Int? = null,
    @SerializedName("idVeh") val idVeh: String? = null
)
