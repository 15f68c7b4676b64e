/*
 * Gson model for one entry of the Datos_Reguladores array in SimcomEquipos; keys are matched
 * verbatim, including the leading # and the spaces.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomRegulador(
    @SerializedName("# Regulador")
    val numeroRegulador: String? = null,
    
    @SerializedName("Serial")
    val serial: String? = null,
    
    @SerializedName("Marca")
    val marca: String? = null,
    
    @SerializedName("Modelo")
    val modelo: String? = null,
    
    @SerializedName("Fecha vencimiento")
    val fechaVencimiento: String? = null
)
