/*
 * Gson fills id, nombre and estado from JSON keys of the same names.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class TipoCombustible(
    @SerializedName("id")
    val id: Int,
    @SerializedName("nombre")
    val nombre: String,
    @SerializedName("estado")
    val estado: Int
)
