/*
 * Decodes a record with kotlinx.serialization: id, serial, fechaIns, marca and generacion have no
 * default, so decoding fails if any is missing, while idMarca and idGen fall back to null.
 */
package com.cysarix.socanextapp.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ReguladorDetalleCompleto(
    val id: Int,
    val idMarca: Int? = null,
    val idGen: Int? = null,
    val serial: String,
    val fechaIns: String,
    val marca: String,
    val generacion: String
)
