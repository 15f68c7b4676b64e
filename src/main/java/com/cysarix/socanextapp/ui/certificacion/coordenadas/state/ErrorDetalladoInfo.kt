package com.cysarix.socanextapp.ui.certificacion.coordenadas.state

/**
 * 🔍 Información detallada de errores de conversión de coordenadas
 */
data class ErrorDetalladoInfo(
    val latitudOriginal: String = "",
    val longitudOriginal: String = "",
    val latitudSanitizada: String = "",
    val longitudSanitizada: String = "",
    val errorOriginal: String = "",
    val longitudOriginalLength: Int = 0,
    val latitudOriginalLength: Int = 0,
    val longitudSanitizadaLength: Int = 0,
    val latitudSanitizadaLength: Int = 0,
    val caracteresEspecialesEncontrados: String = "",
    val tipoErrorConversion: String = "",
    val timestamp: String = "",
    val dispositivoInfo: String = "",
    val versionApp: String = ""
)
