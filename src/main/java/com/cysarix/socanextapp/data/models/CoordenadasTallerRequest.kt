package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Request para obtener coordenadas del taller
 */
data class CoordenadasTallerRequest(
    @SerializedName("idEst")
    val idEst: Int
)
