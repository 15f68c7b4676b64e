/*
 * Cylinder record with brand, serial and capacity, all dates held as plain strings.
 */
package com.cysarix.socanextapp.data.models

data class Cilindro(
    val id: Int,
    val idMarca: Int,
    val cantidad: Int,
    val capacidad: String,
    val serial: String,
    val fechaFabrica: String,
    val fechaPrueba: String,
    val fechaCadu: String,
    val marca: String
)
