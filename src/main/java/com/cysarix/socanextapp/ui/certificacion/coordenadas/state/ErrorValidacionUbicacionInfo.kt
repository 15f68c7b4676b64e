package com.cysarix.socanextapp.ui.certificacion.coordenadas.state

/**
 * Información detallada de error para validación de ubicación
 */
data class ErrorValidacionUbicacionInfo(
    val tipoError: String = "",
    val errorOriginal: String = "",
    val permisoUbicacion: String = "",
    val proveedorGPS: String = "",
    val proveedorRed: String = "",
    val estadoGPS: String = "",
    val estadoRed: String = "",
    val ultimaUbicacionConocida: String = "",
    val timestamp: String = "",
    val dispositivoInfo: String = "",
    val versionApp: String = "",
    val versionAndroid: String = "",
    val nivelAPI: String = "",
    val fabricante: String = "",
    val modelo: String = "",
    val configuracionUbicacion: String = "",
    val modoAhorroBateria: String = "",
    val intentosRealizados: Int = 0,
    val tiempoEspera: Long = 0L
)
