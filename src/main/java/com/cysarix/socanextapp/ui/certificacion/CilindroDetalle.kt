/*
 * Holds one cylinder record for serialization, pairing a brand id with its name and keeping dates
 * as plain strings.
 */
package com.cysarix.socanextapp.ui.certificacion

import kotlinx.serialization.Serializable

/**
 * Because fechaCadu has a default, kotlinx.serialization decodes input that lacks that key as
 * null.
 */
@Serializable
data class CilindroDetalle(
    val id: Int,
    val idMarca: Int,
    val cantidad: Int,
    val capacidad: String,
    val serial: String,
    val fechaFabrica: String,
    val fechaPrueba: String,
    val fechaCadu: String? = null,
    val marca: String
)
