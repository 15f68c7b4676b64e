/*
 * Carries one cylinder's full detail for kotlinx.serialization; fechaCadu may be missing from the
 * input because it defaults to null.
 */
package com.cysarix.socanextapp.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CilindroDetalleCompleto(
    val id: Int,
    val idMarca: Int,
    val cantidad: Int,
    val capacidad: String,
    val serial: String,
    val fechaFabrica: String,
    val fechaPrueba: String,
    val fechaCadu: String? = null, // Puede ser nulo
    val marca: String
)
