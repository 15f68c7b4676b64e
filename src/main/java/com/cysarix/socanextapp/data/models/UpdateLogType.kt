package com.cysarix.socanextapp.data.models

/**
 * Tipo de log de actualización
 */
enum class UpdateLogType {
    /**
     * Each constant needs a matching branch in UpdateDebugLogEntry.icon.
     */
    INFO,       // ℹ️ Información general
    SUCCESS,    // ✅ Operación exitosa
    WARNING,    // ⚠️ Advertencia
    ERROR,      // ❌ Error
    STEP        // ▶️ Paso del proceso
}
