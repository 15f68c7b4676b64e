package com.cysarix.socanextapp.ibutton.domain.models

/**
 * Resultado de una operación de lectura de iButton usando sealed class
 * para manejo type-safe de estados de lectura
 */
sealed class IButtonResult {

    /**
     * Lectura iniciada, esperando respuesta del dispositivo
     *
     * @property message Mensaje informativo del estado de la lectura
     * @property progress Progreso de la lectura (opcional)
     */
    data class Loading(
        val message: String = "Leyendo iButton...",
        val progress: Float? = null
    ) : IButtonResult()

    /**
     * Lectura completada exitosamente
     *
     * @property devices Lista de dispositivos iButton detectados
     * @property deviceCount Número total de dispositivos detectados
     * @property readTime Timestamp del momento de la lectura
     */
    data class Success(
        val devices: List<IButtonDevice>,
        val deviceCount: Int = devices.size,
        val readTime: Long = System.currentTimeMillis()
    ) : IButtonResult()

    /**
     * Error durante el proceso de lectura
     *
     * @property message Mensaje de error
     * @property cause Excepción original (opcional)
     * @property errorCode Código de error específico (opcional)
     * @property isRetryable Indica si la operación puede reintentarse
     */
    data class Error(
        val message: String,
        val cause: Throwable? = null,
        val errorCode: Int = 0,
        val isRetryable: Boolean = true
    ) : IButtonResult()

    /**
     * No se encontraron dispositivos iButton conectados
     *
     * @property message Mensaje explicativo
     */
    data class Empty(
        val message: String = "No se encontraron iButtons"
    ) : IButtonResult()
}
