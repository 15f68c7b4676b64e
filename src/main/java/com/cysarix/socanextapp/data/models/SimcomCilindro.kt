package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo de cilindro SIMCOM
 */
data class SimcomCilindro(
    @SerializedName("# Cilindro")
    val numeroCilindro: String? = null,
    @SerializedName("Serial")
    val serial: String? = null,
    @SerializedName("Marca")
    val marca: String? = null,
    @SerializedName("Modelo")
    val modelo: String? = null,
    @SerializedName("Capacidad")
    val capacidad: String? = null,
    @SerializedName("Fecha Próximo PH")
    val fechaProximoPH: String? = null,
    @SerializedName("Fecha Fabricación")
    val fechaFabricacion: String? = null,
    @SerializedName("Fecha vencimiento")
    val fechaVencimiento: String? = null
)
