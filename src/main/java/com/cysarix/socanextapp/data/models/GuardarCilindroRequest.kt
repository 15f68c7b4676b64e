package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo de request para guardar un cilindro
 */
data class GuardarCilindroRequest(
    @SerializedName("idMarca")
    val idMarca: Int,
    @SerializedName("idVeh")
    val idVeh: Int,
    @SerializedName("serie")
    val serie: String,
    @SerializedName("capacidad")
    val capacidad: String,
    @SerializedName("modelo")
    val modelo: String = "",
    @SerializedName("fechaFabrica")
    val fechaFabrica: String,
    @SerializedName("fechaPrueba")
    val fechaPrueba: String,
    @SerializedName("idUsu")
    val idUsu: String
)
