/*
 * Serializable data record; idMarca and idGen default to null, so decoded input may omit them.
 */
package com.cysarix.socanextapp.ui.certificacion

import kotlinx.serialization.Serializable

@Serializable
data class ReguladorDetalle(
    val id: Int,
    val idMarca: Int? = null,
    val idGen: Int? = null,
    val serial: String,
    val fechaIns: String,
    val marca: String,
    val generacion: String
)
