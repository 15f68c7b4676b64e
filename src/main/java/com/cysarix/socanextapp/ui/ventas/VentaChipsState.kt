package com.cysarix.socanextapp.ui.ventas

import com.cysarix.socanextapp.ui.certificacion.components.TipoAlertaVenta

/**
 * Estado de la pantalla de venta de chips, con los campos que escribe VentaChipsViewModel.
 * Los mensajes vacíos significan "sin error"; vehiculoExterno null significa "sin elegir".
 */
data class VentaChipsState(
    val placa: String = "",
    val placaConfirmacion: String = "",
    val tipoVenta: String = "",
    val idChip: String = "",
    val observaciones: String = "",
    val vehiculoExterno: Int? = null,
    val error: String = "",
    val errorPlaca: String = "",
    val errorChip: String = "",
    val errorLectura: String = "",
    val isLecturaActiva: Boolean = false,
    val deviceCount: Int = 0,
    val resultado: String = "",
    val puedeGuardar: Boolean = false,
    val isLoading: Boolean = false,
    val mostrarAlerta: Boolean = false,
    val tipoAlerta: TipoAlertaVenta? = null,
    val mensajeAlerta: String? = null
)
