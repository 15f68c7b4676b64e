package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Request para eliminar una coordenada
 */
data class EliminarCoordenadaRequest(
    @SerializedName("id")
    val id: Int,
    @SerializedName("idUsu")
    val idUsu: Int
)
