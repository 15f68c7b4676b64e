/*
 * Holds one record whose id, idEnt, nombre and estado fields Gson fills from the matching JSON
 * keys.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class MarcaVehiculo(
    @SerializedName("id") val id: Int,
    @SerializedName("idEnt") val idEnt: Int,
    @SerializedName("nombre") val nombre: String,
    @SerializedName("estado") val estado: Int
)
