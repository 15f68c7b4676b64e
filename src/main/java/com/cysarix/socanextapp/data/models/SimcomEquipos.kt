/*
 * Maps the Datos_Reguladores and Datos_Cilindros JSON arrays to lists with Gson; because every
 * parameter has a default, an absent array becomes an empty list.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomEquipos(
    @SerializedName("Datos_Reguladores")
    val reguladores: List<SimcomRegulador> = emptyList(),
    
    @SerializedName("Datos_Cilindros")
    val cilindros: List<SimcomCilindro> = emptyList()
)
