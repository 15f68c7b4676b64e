/*
 * Pairs an Int id with nullable text fields; idMarca and idGen default to null.
 */
package com.cysarix.socanextapp.data.models

data class Regulador(
    val id: Int,
    val serial: String?,
    val fechaIns: String?,
    val marca: String?,
    val generacion: String?,
    val idMarca: Int? = null,
    val idGen: Int? = null
)
