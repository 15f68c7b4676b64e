/*
 * Holds one update-check log entry with its time, type, message and optional details, and formats
 * the time and a type icon for display.
 */
package com.cysarix.socanextapp.data.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Entrada individual de log de actualizaciones
 */
data class UpdateDebugLogEntry(
    val timestamp: Long = System.currentTimeMillis(),
    val type: UpdateLogType,
    val message: String,
    val details: String? = null
) {
    /**
     * A new formatter is built on each read in the device locale, e.g. 14:05:09.042.
     */
    val formattedTime: String
        get() = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Date(timestamp))
    
    /**
     * The when covers every UpdateLogType, so a new type needs an icon here.
     */
    val icon: String
        get() = when (type) {
            UpdateLogType.INFO -> "ℹ️"
            UpdateLogType.SUCCESS -> "✅"
            UpdateLogType.WARNING -> "⚠️"
            UpdateLogType.ERROR -> "❌"
            UpdateLogType.STEP -> "▶️"
        }
}
