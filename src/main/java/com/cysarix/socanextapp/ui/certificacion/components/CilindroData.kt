/*
 * Groups one cylinder's brand id, serial, capacity, model, dates and displacement; every field has
 * a default, and only id and modelo are nullable.
 */
package com.cysarix.socanextapp.ui.certificacion.components

data class CilindroData(
    val id: Int? = null,
    val idMarca: Int = 0,
    val serie: String = "",
    val capacidad: String = "",
    val modelo: String? = "",
    val fechaFabrica: String = "",
    val fechaPrueba: String = "",
    val fechaCaducidad: String = "",
    val cilindrada: String = "",
    val unidad: String = ""
)
