/*
 * Gson body carrying a point as Double latitud and longitud plus the integer ids idEst, idEnt and
 * idUsu; alias and observaciones default to null, so callers may leave them out.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class RegistrarCoordenadasRequest(
    @SerializedName("idEst") val idEst: Int,
    @SerializedName("alias") val alias: String? = null,
    @SerializedName("latitud") val latitud: Double,
    @SerializedName("longitud") val longitud: Double,
    @SerializedName("observaciones") val observaciones: String? = null,
    @SerializedName("idEnt") val idEnt: Int,
    @SerializedName("idUsu") val idUsu: Int
)
