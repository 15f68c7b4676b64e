/*
 * Holds one JSON record as a Gson-mapped immutable value, where each @SerializedName key is bound
 * to the property it annotates. The nested list of CoordenadasDetalle objects is carried as-is.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection, not through this constructor, so a key absent from
 * the JSON leaves a String property null and an Int property 0 despite the non-null types. Only
 * idRoom and coordenadas are declared nullable for that case.
 */
data class TallerDetalle(
    @SerializedName("id") val id: Int,
    @SerializedName("idEnt") val idEnt: Int,
    @SerializedName("idCli") val idCli: Int,
    @SerializedName("idCiu") val idCiu: Int,
    @SerializedName("nombre") val nombre: String,
    @SerializedName("direccion") val direccion: String,
    @SerializedName("telefonos") val telefonos: String,
    @SerializedName("movil") val movil: String,
    @SerializedName("contacto") val contacto: String,
    @SerializedName("email") val email: String,
    @SerializedName("cargo") val cargo: String,
    @SerializedName("estado") val estado: Int,
    @SerializedName("bloqueado") val bloqueado: Int,
    @SerializedName("tipoEst") val tipoEst: Int,
    @SerializedName("tipoEnt") val tipoEnt: Int,
    @SerializedName("idUsu") val idUsu: Int,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("idRoom") val idRoom: String?,
    @SerializedName("idServ") val idServ: Int,
    @SerializedName("nomCiu") val nomCiu: String,
    @SerializedName("coordenadas") val coordenadas: List<CoordenadasDetalle>?
)
