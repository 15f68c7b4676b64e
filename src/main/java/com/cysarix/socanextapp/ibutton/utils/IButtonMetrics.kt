/*
 * Keeps counters and capped duration samples for iButton reads, cache lookups, USB connections,
 * per-kind USB/search/1-Wire operations and connection-manager reconnections, all guarded by one
 * Mutex. Each suspend record method changes its counters under the lock, trims its sample list,
 * then recomputes a MetricsSnapshot and pushes it into a StateFlow, so collectors see the latest
 * state after every call. Readers either collect `metrics` or call the query methods, which derive
 * averages and rates on demand from the same fields. resetMetrics clears only the read, cache and
 * USB-connection groups, so the other counters keep growing for the whole life of the instance.
 */
package com.cysarix.socanextapp.ibutton.utils

import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One instance owns all counters and sample lists; every state-changing method mutates them only
 * inside mutex.withLock, and the derived values are recomputed from scratch on each change instead
 * of being kept incrementally.
 */
class IButtonMetrics {
    /**
     * kotlinx Mutex is not reentrant, so code already inside withLock must not call another
     * locking method of this class; it may only use the private helpers getCurrentMetrics and
     * updateMetrics, which take no lock.
     */
    private val mutex = Mutex()

    // Contadores de lectura
    private var totalReadAttempts = 0L
    /**
     * Success and failure are counted by separate calls from totalReadAttempts, and nothing keeps
     * successfulReads + failedReads equal to the attempt count; the success rate divides successes
     * by attempts, e.g. 9 of 10 gives 90.0.
     */
    private var successfulReads = 0L
    private var failedReads = 0L

    // Contadores de cache
    private var cacheHits = 0L
    private var cacheMisses = 0L

    // Contadores de conexión USB
    private var usbConnectionAttempts = 0L
    private var usbConnectionSuccesses = 0L

    // Tiempos de ejecución
    private val readTimes = mutableListOf<Long>()
    /**
     * Both lists act as sliding windows of the newest 100 durations, oldest at index 0; only
     * successful reads and connections add a sample, so their averages ignore failed calls.
     */
    private val connectionTimes = mutableListOf<Long>()

    /**
     * Contadores específicos para operaciones USB
     */
    private var usbOperationAttempts = 0L
    private var usbOperationSuccesses = 0L
    private var searchOperationAttempts = 0L
    private var searchOperationSuccesses = 0L
    private var onewireOperationAttempts = 0L
    private var onewireOperationSuccesses = 0L

    /**
     * Tiempos de operaciones USB para análisis
     */
    private val usbOperationTimes = mutableListOf<Long>()
    /**
     * These windows hold the newest 50 samples each, and unlike the read window they receive a
     * duration whether or not the operation succeeded.
     */
    private val searchOperationTimes = mutableListOf<Long>()
    private val onewireOperationTimes = mutableListOf<Long>()

    // Estado actual de métricas (se inicializa después de las listas que usa getCurrentMetrics)
    private val _metrics = MutableStateFlow(getCurrentMetrics())
    /**
     * Exposed read-only; StateFlow keeps only the latest value, so a slow collector may skip
     * intermediate snapshots when several record calls happen quickly.
     */
    val metrics: StateFlow<MetricsSnapshot> = _metrics.asStateFlow()

    /**
     * Registra un intento de lectura
     */
    suspend fun recordReadAttempt() {
        // Counts only the attempt; the outcome and its duration arrive through
        // recordSuccessfulRead or recordFailedRead.
        mutex.withLock {
            totalReadAttempts++
            updateMetrics()
            IButtonLogger.debugRepository("Intento de lectura registrado. Total: $totalReadAttempts")
        }
    }

    /**
     * Registra una lectura exitosa
     */
    suspend fun recordSuccessfulRead(durationMs: Long) {
        mutex.withLock {
            successfulReads++
            readTimes.add(durationMs)

            // Mantener solo las últimas 100 mediciones
            if (readTimes.size > 100) {
                // One sample is added per call, so the list reaches at most 101 entries and this
                // drop brings it back to 100; e.g. the 101st duration pushes out the very first
                // one.
                readTimes.removeAt(0)
            }

            // Republishing while still holding the lock means the snapshot sees the counter and
            // the trimmed list together, never a half-updated state.
            updateMetrics()
            IButtonLogger.debugRepository("Lectura exitosa registrada en ${durationMs}ms. Total exitosas: $successfulReads")
        }
    }

    /**
     * Registra una lectura fallida
     */
    suspend fun recordFailedRead() {
        mutex.withLock {
            failedReads++
            updateMetrics()
            IButtonLogger.debugRepository("Lectura fallida registrada. Total fallidas: $failedReads")
        }
    }

    /**
     * Registra un cache hit
     */
    suspend fun recordCacheHit() {
        mutex.withLock {
            cacheHits++
            updateMetrics()
            IButtonLogger.debugRepository("Cache hit registrado. Total: $cacheHits")
        }
    }

    /**
     * Registra un cache miss
     */
    suspend fun recordCacheMiss() {
        mutex.withLock {
            cacheMisses++
            updateMetrics()
            IButtonLogger.debugRepository("Cache miss registrado. Total: $cacheMisses")
        }
    }

    /**
     * Registra un intento de conexión USB
     */
    suspend fun recordUsbConnectionAttempt() {
        mutex.withLock {
            usbConnectionAttempts++
            updateMetrics()
            IButtonLogger.debugRepository("Intento de conexión USB registrado. Total: $usbConnectionAttempts")
        }
    }

    /**
     * Registra una conexión USB exitosa
     */
    suspend fun recordUsbConnectionSuccess(durationMs: Long) {
        mutex.withLock {
            usbConnectionSuccesses++
            connectionTimes.add(durationMs)

            // Mantener solo las últimas 100 mediciones
            if (connectionTimes.size > 100) {
                connectionTimes.removeAt(0)
            }

            updateMetrics()
            IButtonLogger.debugRepository("Conexión USB exitosa registrada en ${durationMs}ms. Total exitosas: $usbConnectionSuccesses")
        }
    }

    /**
     * Registra métricas de operación USB
     */
    suspend fun recordUsbOperation(durationMs: Long, wasSuccessful: Boolean) {
        // Attempts count every call while the success counter moves only when wasSuccessful is
        // true; the attempt total is unbounded even though the time window is capped at 50.
        mutex.withLock {
            usbOperationAttempts++
            usbOperationTimes.add(durationMs)

            if (wasSuccessful) {
                usbOperationSuccesses++
            }

            // Mantener solo las últimas 50 mediciones
            if (usbOperationTimes.size > 50) {
                usbOperationTimes.removeAt(0)
            }

            updateMetrics()
            IButtonLogger.debugRepository("Operación USB registrada: ${durationMs}ms, éxito: $wasSuccessful")
        }
    }

    /**
     * Registra métricas de operación de búsqueda
     */
    suspend fun recordSearchOperation(durationMs: Long, wasSuccessful: Boolean) {
        mutex.withLock {
            searchOperationAttempts++
            searchOperationTimes.add(durationMs)

            if (wasSuccessful) {
                searchOperationSuccesses++
            }

            if (searchOperationTimes.size > 50) {
                searchOperationTimes.removeAt(0)
            }

            updateMetrics()
            IButtonLogger.debugRepository("Operación de búsqueda registrada: ${durationMs}ms, éxito: $wasSuccessful")
        }
    }

    /**
     * Registra métricas de operación OneWire
     */
    suspend fun recordOnewireOperation(durationMs: Long, wasSuccessful: Boolean) {
        mutex.withLock {
            onewireOperationAttempts++
            onewireOperationTimes.add(durationMs)

            if (wasSuccessful) {
                onewireOperationSuccesses++
            }

            if (onewireOperationTimes.size > 50) {
                onewireOperationTimes.removeAt(0)
            }

            updateMetrics()
            IButtonLogger.debugRepository("Operación 1-Wire registrada: ${durationMs}ms, éxito: $wasSuccessful")
        }
    }

    /**
     * Obtiene métricas de tiempos y tasas de éxito por tipo de operación
     */
    suspend fun getTimeoutMetrics(): TimeoutMetrics {
        // Rates here are fractions from 0 to 1, not percentages: 3 successes in 4 attempts gives
        // 0.75, whereas the snapshot reports the same data as 75.0; each average is 0.0 when its
        // window is empty.
        return mutex.withLock {
            val usbAvgTime = if (usbOperationTimes.isNotEmpty()) usbOperationTimes.average() else 0.0
            val searchAvgTime = if (searchOperationTimes.isNotEmpty()) searchOperationTimes.average() else 0.0
            val onewireAvgTime = if (onewireOperationTimes.isNotEmpty()) onewireOperationTimes.average() else 0.0

            val usbSuccessRate = if (usbOperationAttempts > 0) usbOperationSuccesses.toDouble() / usbOperationAttempts else 0.0
            val searchSuccessRate = if (searchOperationAttempts > 0) searchOperationSuccesses.toDouble() / searchOperationAttempts else 0.0
            val onewireSuccessRate = if (onewireOperationAttempts > 0) onewireOperationSuccesses.toDouble() / onewireOperationAttempts else 0.0

            // Sample counts are window sizes, capped at 50, while the success rates use the full
            // attempt counts, so the two can describe different spans of history.
            TimeoutMetrics(
                usbAverageTimeMs = usbAvgTime,
                searchAverageTimeMs = searchAvgTime,
                onewireAverageTimeMs = onewireAvgTime,
                usbSuccessRate = usbSuccessRate,
                searchSuccessRate = searchSuccessRate,
                onewireSuccessRate = onewireSuccessRate,
                usbSampleCount = usbOperationTimes.size,
                searchSampleCount = searchOperationTimes.size,
                onewireSampleCount = onewireOperationTimes.size
            )
        }
    }

    /**
     * Métricas de conexiones del ConnectionManager
     */
    private var connectionManagerAttempts = 0L
    /**
     * These connection-manager counters are not part of MetricsSnapshot and resetMetrics does not
     * clear them; they are read only by getConnectionManagerStats.
     */
    private var connectionManagerSuccesses = 0L
    private var connectionManagerFailures = 0L
    private var reconnectionAttempts = 0L
    private var reconnectionSuccesses = 0L
    private val reconnectionTimes = mutableListOf<Long>()

    /**
     * Registra intento de conexión
     */
    suspend fun recordConnectionAttempt() {
        // updateMetrics republishes a snapshot that carries none of the connection-manager
        // counters, so only its lastUpdated stamp can differ from the previous value.
        mutex.withLock {
            connectionManagerAttempts++
            updateMetrics()
        }
    }

    /**
     * Registra conexión exitosa
     */
    suspend fun recordSuccessfulConnection() {
        mutex.withLock {
            connectionManagerSuccesses++
            updateMetrics()
        }
    }

    /**
     * Registra conexión fallida
     */
    suspend fun recordFailedConnection() {
        mutex.withLock {
            connectionManagerFailures++
            updateMetrics()
        }
    }

    /**
     * Registra intento de reconexión
     */
    suspend fun recordReconnectionAttempt() {
        mutex.withLock {
            reconnectionAttempts++
            updateMetrics()
        }
    }

    /**
     * Registra reconexión exitosa
     */
    suspend fun recordSuccessfulReconnection(timeMs: Long) {
        mutex.withLock {
            reconnectionSuccesses++
            reconnectionTimes.add(timeMs)

            // Keeps the newest 100 reconnection times, dropping the oldest from the front as in
            // the read window.
            if (reconnectionTimes.size > 100) {
                reconnectionTimes.removeAt(0)
            }

            updateMetrics()
        }
    }

    /**
     * Obtiene estadísticas detalladas del ConnectionManager
     */
    fun getConnectionManagerStats(): ConnectionManagerStats {
        // Rates here are percentages; e.g. 4 attempts with 3 successes gives 75.0, and recorded
        // failures do not enter this rate. This method does not suspend and reads the fields
        // directly without taking the mutex.
        val connectionSuccessRate = if (connectionManagerAttempts > 0) {
            connectionManagerSuccesses.toDouble() / connectionManagerAttempts * 100
        } else 0.0

        val reconnectionSuccessRate = if (reconnectionAttempts > 0) {
            reconnectionSuccesses.toDouble() / reconnectionAttempts * 100
        } else 0.0

        // Only successful reconnections add a time, so the average describes successful
        // reconnections only and is 0.0 before the first one.
        val avgReconnectionTime = if (reconnectionTimes.isNotEmpty()) {
            reconnectionTimes.average()
        } else 0.0

        return ConnectionManagerStats(
            totalAttempts = connectionManagerAttempts,
            successfulConnections = connectionManagerSuccesses,
            failedConnections = connectionManagerFailures,
            reconnectionAttempts = reconnectionAttempts,
            reconnectionSuccesses = reconnectionSuccesses,
            connectionSuccessRate = connectionSuccessRate,
            reconnectionSuccessRate = reconnectionSuccessRate,
            averageReconnectionTimeMs = avgReconnectionTime
        )
    }

    /**
     * Obtiene un snapshot de las métricas actuales
     */
    private fun getCurrentMetrics(): MetricsSnapshot {
        // Runs during construction or from callers that already hold the mutex, never taking the
        // lock itself; each rate is a 0–100 percentage and falls back to 0.0 when its denominator
        // is zero, so zero activity looks the same as total failure.
        val successRate = if (totalReadAttempts > 0) {
            (successfulReads.toDouble() / totalReadAttempts.toDouble()) * 100.0
        } else 0.0

        // The denominator is all lookups, e.g. 3 hits and 1 miss give 3 / 4 × 100 = 75.0.
        val cacheHitRate = if (cacheHits + cacheMisses > 0) {
            (cacheHits.toDouble() / (cacheHits + cacheMisses).toDouble()) * 100.0
        } else 0.0

        val usbConnectionSuccessRate = if (usbConnectionAttempts > 0) {
            (usbConnectionSuccesses.toDouble() / usbConnectionAttempts.toDouble()) * 100.0
        } else 0.0

        val averageReadTime = if (readTimes.isNotEmpty()) {
            readTimes.average()
        } else 0.0

        val averageConnectionTime = if (connectionTimes.isNotEmpty()) {
            connectionTimes.average()
        } else 0.0

        // Métricas de operaciones USB
        val usbAverageTime = if (usbOperationTimes.isNotEmpty()) {
            usbOperationTimes.average()
        } else 0.0

        val searchAverageTime = if (searchOperationTimes.isNotEmpty()) {
            searchOperationTimes.average()
        } else 0.0

        val onewireAverageTime = if (onewireOperationTimes.isNotEmpty()) {
            onewireOperationTimes.average()
        } else 0.0

        // Same inputs as getTimeoutMetrics but scaled by 100, so 3 successes in 4 attempts appear
        // here as 75.0.
        val usbSuccessRate = if (usbOperationAttempts > 0) {
            (usbOperationSuccesses.toDouble() / usbOperationAttempts.toDouble()) * 100.0
        } else 0.0

        val searchSuccessRate = if (searchOperationAttempts > 0) {
            (searchOperationSuccesses.toDouble() / searchOperationAttempts.toDouble()) * 100.0
        } else 0.0

        val onewireSuccessRate = if (onewireOperationAttempts > 0) {
            (onewireOperationSuccesses.toDouble() / onewireOperationAttempts.toDouble()) * 100.0
        } else 0.0

        return MetricsSnapshot(
            totalReadAttempts = totalReadAttempts,
            successfulReads = successfulReads,
            failedReads = failedReads,
            successRate = successRate,
            cacheHits = cacheHits,
            cacheMisses = cacheMisses,
            cacheHitRate = cacheHitRate,
            usbConnectionAttempts = usbConnectionAttempts,
            usbConnectionSuccesses = usbConnectionSuccesses,
            usbConnectionSuccessRate = usbConnectionSuccessRate,
            averageReadTimeMs = averageReadTime,
            averageConnectionTimeMs = averageConnectionTime,
            averageUsbOperationTimeMs = usbAverageTime,
            averageSearchOperationTimeMs = searchAverageTime,
            averageOnewireOperationTimeMs = onewireAverageTime,
            usbOperationSuccessRate = usbSuccessRate,
            searchOperationSuccessRate = searchSuccessRate,
            onewireOperationSuccessRate = onewireSuccessRate
        )
    }

    /**
     * Actualiza el StateFlow de métricas
     */
    private fun updateMetrics() {
        // Each new snapshot takes lastUpdated from its default, the wall-clock time at the moment
        // it is built.
        _metrics.value = getCurrentMetrics()
    }

    /**
     * Resetea las métricas de lectura, caché y conexión USB
     */
    suspend fun resetMetrics() {
        // Operation counters, their time windows and the connection-manager fields are left as
        // they are, so the snapshot's USB, search and 1-Wire averages and rates survive a reset.
        mutex.withLock {
            totalReadAttempts = 0
            successfulReads = 0
            failedReads = 0
            cacheHits = 0
            cacheMisses = 0
            usbConnectionAttempts = 0
            usbConnectionSuccesses = 0
            readTimes.clear()
            connectionTimes.clear()

            updateMetrics()
            IButtonLogger.info("IButtonMetrics", "Métricas reseteadas")
        }
    }

    /**
     * Genera un reporte de métricas
     */
    suspend fun generateReport(): String {
        return mutex.withLock {
            // Builds a fresh snapshot under the lock instead of reading _metrics.value; the report
            // covers only reads, cache and USB connections, not the per-operation or
            // connection-manager figures.
            val metrics = getCurrentMetrics()

            val report = StringBuilder()
            report.appendLine("=== REPORTE DE MÉTRICAS IBUTTON ===")
            // A new SimpleDateFormat is created for each call and uses the device's default time
            // zone; String.format below also uses the default locale, so decimals may print with a
            // comma separator.
            report.appendLine("Fecha: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())}")
            report.appendLine("")

            // Métricas de lectura
            report.appendLine("LECTURAS:")
            report.appendLine("  Total intentos: ${metrics.totalReadAttempts}")
            report.appendLine("  Exitosas: ${metrics.successfulReads}")
            report.appendLine("  Fallidas: ${metrics.failedReads}")
            report.appendLine("  Tasa de éxito: ${String.format("%.2f", metrics.successRate)}%")
            report.appendLine("  Tiempo promedio: ${String.format("%.2f", metrics.averageReadTimeMs)}ms")
            report.appendLine("")

            // Métricas de cache
            report.appendLine("CACHÉ:")
            report.appendLine("  Hits: ${metrics.cacheHits}")
            report.appendLine("  Misses: ${metrics.cacheMisses}")
            report.appendLine("  Tasa de hit: ${String.format("%.2f", metrics.cacheHitRate)}%")
            report.appendLine("")

            // Métricas de conexión USB
            report.appendLine("CONEXIONES USB:")
            report.appendLine("  Total intentos: ${metrics.usbConnectionAttempts}")
            report.appendLine("  Exitosas: ${metrics.usbConnectionSuccesses}")
            report.appendLine("  Tasa de éxito: ${String.format("%.2f", metrics.usbConnectionSuccessRate)}%")
            report.appendLine("  Tiempo promedio: ${String.format("%.2f", metrics.averageConnectionTimeMs)}ms")
            report.appendLine("")

            report.appendLine("=== FIN DEL REPORTE ===")

            report.toString()
        }
    }

    /**
     * Evalúa el rendimiento frente a umbrales y genera recomendaciones
     */
    suspend fun getPerformanceMetrics(): PerformanceMetrics {
        return mutex.withLock {
            val metrics = getCurrentMetrics()

            // Both conditions must hold; with no reads recorded successRate is 0.0, so a fresh
            // instance counts as not good and gets the low-success recommendation.
            val isPerformanceGood = metrics.successRate >= 90.0 && metrics.averageReadTimeMs <= 5000.0
            val recommendations = mutableListOf<String>()

            if (metrics.successRate < 90.0) {
                recommendations.add("Tasa de éxito baja (${metrics.successRate}%). Verificar conexiones USB y dispositivos.")
            }

            if (metrics.averageReadTimeMs > 5000.0) {
                recommendations.add("Tiempo de lectura alto (${metrics.averageReadTimeMs}ms). Considerar optimizar el hardware.")
            }

            // Needs more than 10 lookups before judging the cache; e.g. 5 hits and 7 misses give
            // 41.67% and add this advice, while 2 hits and 3 misses add nothing.
            if (metrics.cacheHitRate < 50.0 && (metrics.cacheHits + metrics.cacheMisses) > 10) {
                recommendations.add("Baja tasa de cache hit (${metrics.cacheHitRate}%). Considerar ajustar la configuración de caché.")
            }

            // Needs more than 5 attempts; e.g. 18 successes in 20 attempts is 90.0%, below 95, so
            // this advice is added. The numbers in these messages are raw doubles, not rounded.
            if (metrics.usbConnectionSuccessRate < 95.0 && metrics.usbConnectionAttempts > 5) {
                recommendations.add("Problemas de conexión USB (${metrics.usbConnectionSuccessRate}%). Verificar drivers y cables.")
            }

            // The "optimal" message appears only when no threshold fired, so the list is never
            // empty; isPerformanceGood can still be true alongside cache or USB advice because
            // those checks do not affect it.
            if (recommendations.isEmpty()) {
                recommendations.add("Rendimiento óptimo. No se requieren ajustes.")
            }

            PerformanceMetrics(
                isPerformanceGood = isPerformanceGood,
                recommendations = recommendations
            )
        }
    }

    /**
     * Data class para snapshot de métricas
     */
    data class MetricsSnapshot(
        val totalReadAttempts: Long,
        val successfulReads: Long,
        val failedReads: Long,
        val successRate: Double,
        val cacheHits: Long,
        val cacheMisses: Long,
        val cacheHitRate: Double,
        val usbConnectionAttempts: Long,
        val usbConnectionSuccesses: Long,
        val usbConnectionSuccessRate: Double,
        val averageReadTimeMs: Double,
        val averageConnectionTimeMs: Double,
        val averageUsbOperationTimeMs: Double,
        val averageSearchOperationTimeMs: Double,
        val averageOnewireOperationTimeMs: Double,
        val usbOperationSuccessRate: Double,
        val searchOperationSuccessRate: Double,
        val onewireOperationSuccessRate: Double,
        val lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * Data class para métricas de conexiones
     */
    data class ConnectionManagerStats(
        val totalAttempts: Long,
        val successfulConnections: Long,
        val failedConnections: Long,
        val reconnectionAttempts: Long,
        val reconnectionSuccesses: Long,
        val connectionSuccessRate: Double,
        val reconnectionSuccessRate: Double,
        val averageReconnectionTimeMs: Double
    )

    /**
     * Data class para métricas de timeouts
     */
    data class TimeoutMetrics(
        val usbAverageTimeMs: Double,
        val searchAverageTimeMs: Double,
        val onewireAverageTimeMs: Double,
        val usbSuccessRate: Double,
        val searchSuccessRate: Double,
        val onewireSuccessRate: Double,
        val usbSampleCount: Int,
        val searchSampleCount: Int,
        val onewireSampleCount: Int
    )

    /**
     * Data class para métricas de rendimiento
     */
    data class PerformanceMetrics(
        val isPerformanceGood: Boolean,
        val recommendations: List<String>
    )
}
