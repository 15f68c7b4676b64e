package com.cysarix.socanextapp.ui.certificacion.coordenadas.state

/**
 * ✏️ Estado para el formulario de edición
 */
data class EdicionCoordenadasState(
    val alias: String = "",
    val radioPermitido: String = "",
    val observaciones: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
