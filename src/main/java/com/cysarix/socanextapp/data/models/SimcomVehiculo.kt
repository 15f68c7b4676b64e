/*
 * Holds one vehicle record that Gson fills from JSON keys, some with spaces or accents like "Tipo
 * de servicio"; every field except the plate is nullable.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomVehiculo(
    @SerializedName("Placa")
    val placa: String,

    @SerializedName("Vin")
    val vin: String? = null,

    @SerializedName("Chip")
    val chip: String? = null,

    @SerializedName("Tipo de servicio")
    val tipoServicio: String? = null,

    @SerializedName("Modelo")
    val modelo: String? = null,

    @SerializedName("Sistema de combustión")
    val sistemaCombustion: String? = null
)
