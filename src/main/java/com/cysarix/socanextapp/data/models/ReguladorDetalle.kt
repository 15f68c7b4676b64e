/*
 * Holds one record read by Gson, where each @SerializedName names the JSON key that fills that
 * property.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null instead of failing.
 */
data class ReguladorDetalle(
    @SerializedName("id")
    val id: String? = null,
    
    @SerializedName("idMarca")
    val idMarca: Int? = null,
    
    @SerializedName("idGen")
    val idGen: Int? = null,
    
    @SerializedName("generacion")
    val generacion: String? = null,
    
    @SerializedName("serial")
    val serial: String? = null,
    
    @SerializedName("fechaIns")
    val fechaIns: String? = null
)
