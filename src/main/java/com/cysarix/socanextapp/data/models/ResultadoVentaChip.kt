package com.cysarix.socanextapp.data.models

/**
 * Resultado de una venta de chips
 * 
 * Sealed class que captura todos los posibles resultados:
 * - Éxito
 * - Error de usuario/servidor
 * - Error de conexión
 */
sealed class ResultadoVentaChip {
    /**
     * Venta registrada exitosamente
     */
    data class Exito(
        val response: VentaChipResponse,
        val codigoHttp: Int = 201
    ) : ResultadoVentaChip()
    
    /**
     * Error del servidor o usuario
     */
    data class Error(
        val mensaje: String,
        val codigoHttp: Int,
        val excepcion: Exception? = null
    ) : ResultadoVentaChip()
    
    /**
     * Error de conexión/red
     */
    data class ErrorConexion(
        val excepcion: Exception
    ) : ResultadoVentaChip()
}
