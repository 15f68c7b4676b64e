/*
 * Holds a cylinder summary keyed to a placa, which Gson maps by field name.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * SerializedName keeps the JSON keys fixed if these properties are renamed; the dates stay as
 * unparsed strings.
 */
data class CilindroInfo(
    @SerializedName("placa") val placa: String,
    @SerializedName("marca") val marca: String,
    @SerializedName("cantidad") val cantidad: Int,
    @SerializedName("serial") val serial: String,
    @SerializedName("fechaFabrica") val fechaFabrica: String,
    @SerializedName("fechaPrueba") val fechaPrueba: String
)
