package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Request para eliminar un cilindro
 */
data class EliminarCilindroRequest(
    @SerializedName("id")
    val id: Int
)
