package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

// Modelo de información del taller
data class TallerInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("idEnt")
    val idEnt: Int,
    @SerializedName("idCli")
    val idCli: Int,
    @SerializedName("idCiu")
    val idCiu: Int,
    @SerializedName("nombre")
    val nombre: String,
    @SerializedName("direccion")
    val direccion: String? = null,
    @SerializedName("telefonos")
    val telefonos: String? = null,
    @SerializedName("movil")
    val movil: String? = null,
    @SerializedName("contacto")
    val contacto: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("cargo")
    val cargo: String? = null,
    @SerializedName("estado")
    val estado: Int,
    @SerializedName("bloqueado")
    val bloqueado: Int,
    @SerializedName("tipoEst")
    val tipoEst: Int,
    @SerializedName("tipoEnt")
    val tipoEnt: Int,
    @SerializedName("idUsu")
    val idUsu: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("idRoom")
    val idRoom: String? = null,
    @SerializedName("nomCiu")
    val nomCiu: String
) {
    // Propiedad de conveniencia para acceder al nombre del taller
    val nomTaller: String
        get() = nombre
}
