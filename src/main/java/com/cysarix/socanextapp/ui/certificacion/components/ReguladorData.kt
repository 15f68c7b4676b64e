package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Regulador en edición. Una fecha dd/MM/yyyy se envía como yyyy-MM-dd; id null significa nuevo.
 */
data class ReguladorData(
    val id: Int? = null,
    val idMarca: Int = 0,
    val idGen: Int = 1,
    val serie: String = "",
    val fecha: String = "",
    val marca: String = "",
    val modelo: String = ""
)
