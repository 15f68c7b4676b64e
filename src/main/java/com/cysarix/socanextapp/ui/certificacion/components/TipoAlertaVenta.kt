package com.cysarix.socanextapp.ui.certificacion.components

// Clase que define los diferentes tipos de alerta a mostrar
sealed class TipoAlertaVenta {
    object ChipDuplicado : TipoAlertaVenta()
    object ErrorConexion : TipoAlertaVenta()
    object Exito : TipoAlertaVenta()
    /**
     * Only these two variants carry a message; the rest are fixed alerts.
     */
    data class ErrorGeneral(val mensaje: String) : TipoAlertaVenta()
    data class ErrorValidacion(val mensaje: String) : TipoAlertaVenta()
}
