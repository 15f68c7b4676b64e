/*
 * Holds version details that Gson reads from JSON with snake_case keys, such as url_descarga,
 * mapped onto camelCase properties; release notes arrive as a list of strings.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class AppVersionInfo(
    @SerializedName("version") val version: String,
    @SerializedName("url_descarga") val urlDescarga: String,
    @SerializedName("actualizacion_obligatoria") val actualizacionObligatoria: Boolean,
    @SerializedName("mensaje") val mensaje: String,
    @SerializedName("notas_version") val notasVersion: List<String>,
    @SerializedName("fecha_publicacion") val fechaPublicacion: String
)
