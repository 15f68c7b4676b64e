/*
 * Gson request body with a record id, an integer permitted radius and a user id; observations are
 * nullable and default to null.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class AprobarCoordenadasRequest(
    @SerializedName("id")
    val id: Int,
    @SerializedName("radioPermitido")
    val radioPermitido: Int,
    @SerializedName("observaciones_aprobacion")
    val observacionesAprobacion: String? = null,
    @SerializedName("idUsu")
    val idUsu: Int
)
