/*
 * Gson maps these fields to a JSON body for a regulator record; no field has a default, and idUsu
 * alone among the ids is a string.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class ActualizarReguladorRequest(
    @SerializedName("id")
    val id: Int,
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
