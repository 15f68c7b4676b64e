/*
 * Gson model of one generation entry: numeric id, name and integer estado.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class Generacion(
    @SerializedName("id")
    val id: Int,
    @SerializedName("nombre")
    val nombre: String,
    @SerializedName("estado")
    val estado: Int
)
