package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Regla de clasificación de alertas usada por determinarTipoAlerta: aplica cuando el código HTTP
 * está en codigosHttp y el mensaje (en minúsculas) contiene todos los patronesMensaje.
 */
data class ReglaTipoAlerta(
    val codigosHttp: List<Int>,
    val patronesMensaje: List<String> = emptyList(),
    val mensajePersonalizado: String? = null,
    val crearTipo: (String?) -> TipoAlertaVenta
)
