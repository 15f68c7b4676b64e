/*
 * Gson model for one revision record read from snake_case keys; every field is a nullable String,
 * so an absent or JSON-null key leaves null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomHistoricoRevision(
    @SerializedName("numero_revision")
    val numeroRevision: String? = null,
    
    @SerializedName("fecha")
    val fecha: String? = null,
    
    @SerializedName("fecha_registro")
    val fechaRegistro: String? = null,
    
    @SerializedName("tipo")
    val tipo: String? = null,
    
    @SerializedName("taller")
    val taller: String? = null,
    
    @SerializedName("certificador")
    val certificador: String? = null
)
