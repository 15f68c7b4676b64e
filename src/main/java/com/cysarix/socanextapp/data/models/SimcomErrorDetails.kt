/*
 * Gson model for the optional details object of an error response; each key maps to a nullable
 * String that stays null when absent.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomErrorDetails(
    @SerializedName("placa")
    val placa: String? = null,
    
    @SerializedName("timestamp")
    val timestamp: String? = null,
    
    @SerializedName("estado")
    val estado: String? = null
)
