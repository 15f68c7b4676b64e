package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo de respuesta para guardar un cilindro
 */
data class GuardarCilindroResponse(
    @SerializedName("statusCode")
    val statusCode: Int = 0,
    @SerializedName("id")
    val id: String? = null
)
