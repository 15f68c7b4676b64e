package com.cysarix.socanextapp.ibutton.utils

import android.util.Log

/**
 * Utilidad de logging centralizada para el módulo iButton
 */
object IButtonLogger {
    
    /**
     * The four debug methods share this tag, so logcat cannot tell them apart by source.
     */
    private const val TAG_BASE = "com.cysarix.socanextapp-iButton"
    
    // Flag de debug global
    private var isDebugEnabled = true
    
    /**
     * Configura el nivel de debug global
     */
    fun setDebugEnabled(enabled: Boolean) {
        // Only the debug methods, and the operation start and complete logs built on them, obey
        // this flag. info, warning and error always log.
        isDebugEnabled = enabled
    }
    
    /**
     * Log de debug para el manager principal
     */
    fun debugManager(message: String) {
        if (isDebugEnabled) {
            Log.d(TAG_BASE, message)
        }
    }
    
    /**
     * Log de debug para el manager de hardware
     */
    fun debugHardware(message: String) {
        if (isDebugEnabled) {
            Log.d(TAG_BASE, message)
        }
    }
    
    /**
     * Log de debug para el manager USB
     */
    fun debugUsb(message: String) {
        if (isDebugEnabled) {
            Log.d(TAG_BASE, message)
        }
    }
    
    /**
     * Log de debug para el repository
     */
    fun debugRepository(message: String) {
        if (isDebugEnabled) {
            Log.d(TAG_BASE, message)
        }
    }
    
    /**
     * Log de información general
     */
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
    
    /**
     * Log de advertencia
     */
    fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }
    
    /**
     * Log de error
     */
    fun error(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, message)
        }
    }
    
    /**
     * Log de inicio de operación
     */
    fun logOperationStart(operation: String) {
        debugManager("🚀 Iniciando operación: $operation")
    }
    
    /**
     * Log de finalización de operación
     */
    fun logOperationComplete(operation: String, duration: Long? = null) {
        // A null duration leaves out the suffix, and 42 gives " (42ms)".
        val durationText = if (duration != null) " (${duration}ms)" else ""
        debugManager("✅ Operación completada: $operation$durationText")
    }
    
    /**
     * Log de error de operación
     */
    fun logOperationFailed(operation: String, error: String) {
        // This resolves to the object's error(tag, message), not the String parameter or the
        // standard error(). It logs and never throws.
        error(TAG_BASE, "❌ Operación fallida: $operation - $error")
    }
    
    /**
     * Log de detección de dispositivo
     */
    fun logDeviceDetected(deviceInfo: String) {
        info(TAG_BASE, "📱 Dispositivo detectado: $deviceInfo")
    }
    
    /**
     * Log de lectura de ROM ID
     */
    fun logRomIdRead(romId: String) {
        // This logs at info level, so the ROM ID appears even with debug disabled.
        info(TAG_BASE, "🔑 ROM ID leído: $romId")
    }
    
    /**
     * Log de conexión USB
     */
    fun logUsbConnection(status: String) {
        info(TAG_BASE, "🔌 Conexión USB: $status")
    }
}
