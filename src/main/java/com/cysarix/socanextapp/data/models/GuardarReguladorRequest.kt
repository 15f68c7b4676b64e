package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo de request para guardar un regulador
 */
data class GuardarReguladorRequest(
    @SerializedName("idMarca")
    val idMarca: Int,
    @SerializedName("idGen")
    val idGen: Int,
    @SerializedName("idVeh")
    val idVeh: Int,
    @SerializedName("serie")
    val serie: String,
    @SerializedName("fecha")
    val fecha: String,
    @SerializedName("idUsu")
    val idUsu: String
)
