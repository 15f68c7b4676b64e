/*
 * Cylinder detail for Gson; every field is nullable with a null default, so absent keys stay null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Its id is a String, unlike the Int id of Cilindro.
 */
data class CilindroDetalle(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("idMarca")
    val idMarca: Int? = null,
    @SerializedName("serial")
    val serial: String? = null,
    @SerializedName("capacidad")
    val capacidad: String? = null,
    @SerializedName("fechaFabrica")
    val fechaFabrica: String? = null,
    @SerializedName("fechaPrueba")
    val fechaPrueba: String? = null,
    @SerializedName("fechaCadu")
    val fechaCadu: String? = null
)
