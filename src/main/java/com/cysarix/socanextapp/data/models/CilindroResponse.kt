package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

// Respuesta general de cilindros
data class CilindroResponse(
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("result") val result: List<CilindroDetalle>?
)
