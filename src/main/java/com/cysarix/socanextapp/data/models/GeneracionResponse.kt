/*
 * Gson response wrapping a status code and the generation list read from result.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class GeneracionResponse(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("result")
    val generaciones: List<Generacion> = emptyList()
)
