/*
 * Gson maps these fields to JSON keys for a cylinder record body, with all dates and the user id
 * sent as strings.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Property serie goes out under the key serial; only modelo has a default.
 */
data class ActualizarCilindroRequest(
    @SerializedName("id")
    val id: Int,
    @SerializedName("idMarca")
    val idMarca: Int,
    @SerializedName("idVeh")
    val idVeh: Int,
    @SerializedName("serial")
    val serie: String,
    @SerializedName("capacidad")
    val capacidad: String,
    @SerializedName("modelo")
    val modelo: String = "",
    @SerializedName("fechaFabrica")
    val fechaFabrica: String,
    @SerializedName("fechaPrueba")
    val fechaPrueba: String,
    @SerializedName("fechaCadu")
    val fechaCadu: String,
    @SerializedName("idUsu")
    val idUsu: String
)
