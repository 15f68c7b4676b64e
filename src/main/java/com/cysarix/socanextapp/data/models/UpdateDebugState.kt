/*
 * Holds the state of one update check: timing, versions, manual or automatic, outcome and logged
 * entries. The summary is computed from these fields, and getFullLog adds one line per entry after
 * it to build a single text report.
 */
package com.cysarix.socanextapp.data.models

/**
 * Estado de depuración de actualizaciones
 */
data class UpdateDebugState(
    val isEnabled: Boolean = false,
    val logs: List<UpdateDebugLogEntry> = emptyList(),
    val startTime: Long = 0,
    val endTime: Long = 0,
    val currentVersion: String = "",
    val remoteVersion: String = "",
    val isManualCheck: Boolean = false,
    val finalResult: String = ""
) {
    /**
     * While endTime is 0 the check counts as running and is measured up to now; startTime 1000 and
     * endTime 1250 give 250.
     */
    val duration: Long
        get() = (if (endTime > 0) endTime else System.currentTimeMillis()) - startTime
    
    val formattedDuration: String
        get() = "${duration}ms"
    
    val summary: String
        get() = buildString {
            appendLine("=== RESUMEN DE VERIFICACIÓN ===")
            appendLine()
            appendLine("⏱️ Duración: $formattedDuration")
            appendLine("📱 Versión actual: $currentVersion")
            // Optional lines are left out while their strings are empty.
            if (remoteVersion.isNotEmpty()) {
                appendLine("☁️ Versión remota: $remoteVersion")
            }
            appendLine("🔍 Tipo: ${if (isManualCheck) "Manual" else "Automática"}")
            if (finalResult.isNotEmpty()) {
                appendLine("📊 Resultado: $finalResult")
            }
            appendLine()
            appendLine("=== LOGS DETALLADOS (${logs.size}) ===")
            appendLine()
        }
    
    /**
     * Genera el log completo: resumen seguido de cada entrada
     */
    fun getFullLog(): String = buildString {
        append(summary)
        logs.forEach { entry ->
            appendLine("${entry.formattedTime} ${entry.icon} ${entry.message}")
            // Details go on an indented second line only when present.
            if (entry.details != null) {
                appendLine("   └─ ${entry.details}")
            }
        }
        // The summary header still shows (0) above this placeholder.
        if (logs.isEmpty()) {
            appendLine("(Sin logs registrados)")
        }
    }
}
