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

/**
 * Helper para convertir ResultadoVentaChip a Result<T>
 */
fun ResultadoVentaChip.toResult(): Result<VentaChipResponse> = when (this) {
    is ResultadoVentaChip.Exito -> Result.success(response)
    is ResultadoVentaChip.Error -> Result.failure(
        excepcion ?: Exception(mensaje)
    )
    is ResultadoVentaChip.ErrorConexion -> Result.failure(excepcion)
}
