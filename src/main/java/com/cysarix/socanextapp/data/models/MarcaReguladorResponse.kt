package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Response para obtener marcas de regulador
 */
data class MarcaReguladorResponse(
    @SerializedName("statusCode")
    val statusCode: Int = 200,
    
    @SerializedName("result")
    val marcas: List<MarcaRegulador> = emptyList()
)
