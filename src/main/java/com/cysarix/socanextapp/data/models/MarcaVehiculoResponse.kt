/*
 * Pairs an integer statusCode with a result list of MarcaVehiculo records read from one JSON
 * reply.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class MarcaVehiculoResponse(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("result") val result: List<MarcaVehiculo>
)
