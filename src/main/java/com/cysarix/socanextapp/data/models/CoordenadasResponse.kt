package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Response de las operaciones de coordenadas
 */
data class CoordenadasResponse(
    @SerializedName("statusCode")
    val statusCode: Int,

    @SerializedName("result")
    val result: Any? = null,

    @SerializedName("error")
    val error: String? = null,

    @SerializedName("coordenada_id")
    val coordenadaId: Int? = null
)
