package com.cysarix.socanextapp.ibutton.hardware

import kotlinx.coroutines.flow.StateFlow

/**
 * Interfaz para gestionar dispositivos USB
 */
interface UsbDeviceManagerInterface {
    /**
     * Estado de conexión USB
     */
    val isConnected: StateFlow<Boolean>

    /**
     * Text form of the connection state. As a StateFlow it always has a current value, so a new
     * collector gets the latest state at once.
     */
    val connectionState: StateFlow<String>

    /**
     * Errores USB
     */
    val lastError: StateFlow<String?>

    /**
     * Inicializar el gestor USB
     */
    suspend fun initialize()

    /**
     * Refrescar la conexión USB
     */
    suspend fun refreshConnection()

    /**
     * Verificar si hay dispositivo USB disponible
     */
    suspend fun hasUsbDevice(): Boolean

    /**
     * Verificar permisos USB
     */
    suspend fun hasUsbPermission(): Boolean

    /**
     * Solicitar permisos USB
     */
    suspend fun requestUsbPermission(): Boolean

    /**
     * Cerrar conexión USB
     */
    suspend fun closeConnection()

    /**
     * Limpiar recursos
     */
    suspend fun cleanup()
}
