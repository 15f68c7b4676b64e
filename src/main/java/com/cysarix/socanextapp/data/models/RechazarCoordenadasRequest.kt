/*
 * Gson maps coordenadaId and motivoRechazo to snake_case JSON keys, while idUsu keeps its own
 * name.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class RechazarCoordenadasRequest(
    @SerializedName("coordenada_id") val coordenadaId: Int,
    @SerializedName("motivo_rechazo") val motivoRechazo: String,
    @SerializedName("idUsu") val idUsu: Int
)
