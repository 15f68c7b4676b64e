/*
 * Keeps process-wide timing metrics in a singleton: the elapsed time since markAppStart, durations
 * of named operations, and a rolling window of frame intervals. startOperation stores a
 * "name_start" timestamp, and endOperation turns it into a duration stored under the plain name.
 * recordFrameTime, called once per frame, feeds a bounded list that getFrameStats summarizes.
 * generatePerformanceReport builds a text report from both off the main thread, logs it and saves
 * it to SharedPreferences. clearMetrics resets frames and operations but leaves the start mark.
 */
package com.cysarix.socanextapp.utils

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Monitor de rendimiento para la aplicación
 * Recopila métricas de performance y las reporta para análisis
 */
class PerformanceMonitor private constructor() {
    
    companion object {
        /**
         * Volatile makes an instance created inside the lock visible to threads that read INSTANCE
         * without taking it.
         */
        @Volatile
        private var INSTANCE: PerformanceMonitor? = null
        private const val TAG = "PerformanceMonitor"
        
        fun getInstance(): PerformanceMonitor {
            // The first check skips locking once the instance exists; the second, inside the lock,
            // keeps two racing callers from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PerformanceMonitor().also { INSTANCE = it }
            }
        }
    }
    
    private var appStartTime: Long = 0
    private var lastFrameTime: Long = 0
    private val frameTimes = mutableListOf<Long>()
    /**
     * Holds both pending start timestamps under "name_start" keys and finished durations under the
     * plain name, and is read and written without a lock.
     */
    private val operationTimes = ConcurrentHashMap<String, Long>()
    
    // Configuración de muestreo
    private val maxFrameSamples = 60 // ~1 segundo a 60fps
    /**
     * Frame intervals are whole milliseconds, so an interval counts as dropped from 17 ms upward
     * and a 16 ms one does not.
     */
    private val targetFrameTime = 16.67 // 60 FPS target
    
    /**
     * Marcar el inicio de la aplicación
     */
    fun markAppStart() {
        appStartTime = System.currentTimeMillis()
        Log.d(TAG, "App start marcado: $appStartTime")
    }
    
    /**
     * Obtener tiempo de inicio de la aplicación
     */
    fun getAppStartupTime(): Long {
        // The value keeps growing on each call because it measures up to now; before markAppStart
        // it is 0 instead of the full epoch time.
        return if (appStartTime > 0) {
            System.currentTimeMillis() - appStartTime
        } else {
            0L
        }
    }
    
    /**
     * Marcar el inicio de una operación
     */
    fun startOperation(operationName: String) {
        operationTimes[operationName + "_start"] = System.currentTimeMillis()
        Log.d(TAG, "Operación iniciada: $operationName")
    }
    
    /**
     * Marcar el final de una operación
     * @return tiempo transcurrido en ms
     */
    fun endOperation(operationName: String): Long {
        val startTime = operationTimes[operationName + "_start"] ?: 0L
        val duration = System.currentTimeMillis() - startTime
        operationTimes[operationName] = duration
        // Dropping the start key lets the same name be started again and keeps it out of reports;
        // ending a name again overwrites its earlier duration.
        operationTimes.remove(operationName + "_start")
        
        Log.d(TAG, "Operación completada: $operationName - ${duration}ms")
        
        return duration
    }
    
    /**
     * Registrar frame time para cálculo de FPS
     */
    fun recordFrameTime() {
        // nanoTime is monotonic, so intervals are not skewed by wall-clock changes.
        val currentTime = System.nanoTime()
        // The first call after creation or clearMetrics only sets the baseline and records no
        // interval.
        if (lastFrameTime > 0) {
            // Integer division truncates, for example 16_900_000 ns becomes 16 ms.
            val frameTime = (currentTime - lastFrameTime) / 1_000_000 // Convertir a ms
            
            synchronized(frameTimes) {
                frameTimes.add(frameTime)
                // Keeps only the newest 60 intervals by dropping the oldest.
                if (frameTimes.size > maxFrameSamples) {
                    frameTimes.removeAt(0)
                }
            }
        }
        lastFrameTime = currentTime
    }
    
    /**
     * Obtener estadísticas de frames
     */
    fun getFrameStats(): FrameStats {
        synchronized(frameTimes) {
            if (frameTimes.isEmpty()) {
                return FrameStats(0.0, 0.0, 0.0, 0, 0.0)
            }
            
            val avgFrameTime = frameTimes.average()
            val minFrameTime = frameTimes.minOrNull()?.toDouble() ?: 0.0
            val maxFrameTime = frameTimes.maxOrNull()?.toDouble() ?: 0.0
            // For example, intervals [16, 17, 33] give an average of 22.0 ms, about 45.5 fps, and
            // 2 dropped frames.
            val droppedFrames = frameTimes.count { it > targetFrameTime }
            val fps = if (avgFrameTime > 0) 1000.0 / avgFrameTime else 0.0
            
            return FrameStats(
                averageFrameTime = avgFrameTime,
                minFrameTime = minFrameTime,
                maxFrameTime = maxFrameTime,
                droppedFrames = droppedFrames,
                averageFps = fps
            )
        }
    }
    
    /**
     * Obtener tiempo de una operación específica
     */
    fun getOperationTime(operationName: String): Long {
        return operationTimes[operationName] ?: 0L
    }
    
    /**
     * Generar reporte de rendimiento general
     */
    fun generatePerformanceReport(context: Context, scope: CoroutineScope) {
        scope.launch {
            // The report is built on the Default dispatcher, and getFrameStats takes the
            // frameTimes lock there.
            val report = withContext(Dispatchers.Default) {
                buildPerformanceReport()
            }
            
            Log.i(TAG, "=== REPORTE DE RENDIMIENTO ===")
            Log.i(TAG, report)
            Log.i(TAG, "==============================")
            
            // Guardar en SharedPreferences para análisis posterior
            saveReportToPreferences(context, report)
        }
    }
    
    private fun buildPerformanceReport(): String {
        val frameStats = getFrameStats()
        val startupTime = getAppStartupTime()
        
        return buildString {
            appendLine("Tiempo de inicio: ${startupTime}ms")
            appendLine("FPS promedio: ${"%.1f".format(frameStats.averageFps)}")
            appendLine("Tiempo de frame promedio: ${"%.2f".format(frameStats.averageFrameTime)}ms")
            appendLine("Frames perdidos: ${frameStats.droppedFrames}")
            appendLine("Tiempo de frame mín/máx: ${"%.2f".format(frameStats.minFrameTime)}ms / ${"%.2f".format(frameStats.maxFrameTime)}ms")
            
            // This check also passes when only start marks exist, which prints the header with no
            // entries beneath it.
            if (operationTimes.isNotEmpty()) {
                appendLine("\nOperaciones:")
                // Se omiten las marcas de inicio de operaciones en curso
                operationTimes.filterNot { (key, _) -> 
                    key.endsWith("_start") 
                }.forEach { (operation, time) ->
                    appendLine("  $operation: ${time}ms")
                }
            }
        }
    }
    
    private suspend fun saveReportToPreferences(context: Context, report: String) {
        withContext(Dispatchers.IO) {
            try {
                val prefs = context.getSharedPreferences("performance_reports", Context.MODE_PRIVATE)
                val timestamp = System.currentTimeMillis()
                
                // Each save overwrites the previous report, so only the latest one and its
                // timestamp are kept; apply writes to disk in the background.
                prefs.edit()
                    .putString("last_report", report)
                    .putLong("last_report_timestamp", timestamp)
                    .apply()
                    
                Log.d(TAG, "Reporte de rendimiento guardado")
            } catch (e: Exception) {
                Log.w(TAG, "Error guardando reporte de rendimiento", e)
            }
        }
    }
    
    /**
     * Limpiar métricas anteriores
     */
    fun clearMetrics() {
        synchronized(frameTimes) {
            frameTimes.clear()
        }
        operationTimes.clear()
        // Resetting the baseline keeps the next recordFrameTime from producing an interval that
        // spans the cleared period.
        lastFrameTime = 0L
        Log.d(TAG, "Métricas de rendimiento limpiadas")
    }
}
