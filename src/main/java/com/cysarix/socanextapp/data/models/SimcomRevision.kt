/*
 * Gson model for a revision record whose keys contain spaces and accented letters; they must match
 * the JSON exactly, or the field stays null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomRevision(
    @SerializedName("Fecha certificación")
    val fechaCertificacion: String? = null,
    
    @SerializedName("Tipo revisión")
    val tipoRevision: String? = null,
    
    @SerializedName("Taller")
    val taller: String? = null,
    
    @SerializedName("Certificador")
    val certificador: String? = null,
    
    @SerializedName("Próxima revisión anual")
    val proximaRevisionAnual: String? = null
)
