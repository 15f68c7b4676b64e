package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

// Request de coordenadas
data class TallerCoordenadasRequest(
    @SerializedName("id") val id: Int
)
