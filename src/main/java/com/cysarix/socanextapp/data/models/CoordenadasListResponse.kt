package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Response con la lista de coordenadas
 */
data class CoordenadasListResponse(
    @SerializedName("statusCode")
    val statusCode: Int,

    @SerializedName("result")
    val result: List<TallerCoordenada>,

    @SerializedName("error")
    val error: String? = null
)
