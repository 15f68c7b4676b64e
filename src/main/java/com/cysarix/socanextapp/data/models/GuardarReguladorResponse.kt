package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

// Response para guardar un regulador
data class GuardarReguladorResponse(
    @SerializedName("statusCode")
    val statusCode: Int = 0,

    @SerializedName("id")
    val id: String? = null
)
