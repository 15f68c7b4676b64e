package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * DTO para marca de regulador
 */
data class MarcaRegulador(
    @SerializedName("id")
    val id: Int = 0,
    
    @SerializedName("nombre")
    val nombre: String = "",
    
    @SerializedName("estado")
    val estado: Int = 0
)
