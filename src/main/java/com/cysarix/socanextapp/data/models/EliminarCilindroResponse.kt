package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Response del servicio de eliminar cilindro
 */
data class EliminarCilindroResponse(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("error")
    val error: String
)
