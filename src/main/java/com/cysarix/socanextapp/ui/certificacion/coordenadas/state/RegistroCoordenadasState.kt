package com.cysarix.socanextapp.ui.certificacion.coordenadas.state

/**
 * Estado de la pantalla de registro de coordenadas
 */
data class RegistroCoordenadasState(
    val latitud: String = "",
    val longitud: String = "",
    val alias: String = "",
    val observaciones: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val obteniendoUbicacion: Boolean = false,
    val errorUbicacion: String? = null,

    // Control de diálogos de error
    val mostrarDialogoErrorDetallado: Boolean = false,
    val errorDetallado: ErrorDetalladoInfo? = null
)
