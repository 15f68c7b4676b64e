package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Request para editar coordenada existente
 */
data class EditarCoordenadaRequest(
    @SerializedName("id")
    val id: Int,

    @SerializedName("alias")
    val alias: String,

    @SerializedName("radioPermitido")
    val radioPermitido: Int,

    @SerializedName("observaciones")
    val observaciones: String? = null,

    @SerializedName("idUsu")
    val idUsu: Int
)
