package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

// Response del endpoint
data class TallerCoordenadasResponse(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("result") val result: List<TallerDetalle>
)
