package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Request para obtener coordenadas pendientes de aprobación
 */
data class CoordenadasPendientesRequest(
    @SerializedName("idUsu")
    val idUsu: Int,

    @SerializedName("idEnt")
    val idEnt: Int
)
