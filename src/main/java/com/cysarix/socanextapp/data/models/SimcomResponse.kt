/*
 * Top-level response envelope that wraps an optional SimcomData payload and optional
 * SimcomErrorDetails.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class SimcomResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("data")
    val data: SimcomData? = null,
    
    @SerializedName("error")
    val error: Boolean? = null,
    
    @SerializedName("timestamp")
    val timestamp: String,
    
    @SerializedName("details")
    val details: SimcomErrorDetails? = null
)
