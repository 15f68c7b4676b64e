/*
 * Keeps a running average duration, a success counter and a total counter for each operation kind
 * (USB, device search, 1-Wire), and turns them into a bounded timeout in milliseconds.
 * recordOperationResult sends each measured result through updateMetrics, which blends the
 * duration and hands the increments back through a callback that writes the matching fields;
 * persistMetrics then saves all nine values to SharedPreferences. getAdaptiveTimeout and
 * getAdaptiveTimeouts read the same fields through calculateAdaptiveTimeout. Every public method
 * holds one coroutine Mutex, and the fields are reloaded from preferences at construction, so
 * history survives restarts.
 */
package com.cysarix.socanextapp.ibutton.utils

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Administrador de timeouts adaptativo para operaciones iButton.
 *
 * Esta clase ajusta los tiempos de espera basándose en métricas de rendimiento
 * históricas guardadas en SharedPreferences.
 *
 * Característica de diseño:
 * - Aprende del rendimiento histórico de operaciones genéricas
 * - Ajusta los timeouts dinámicamente basado en las tasas de éxito
 * - Protege el acceso a las métricas con un Mutex de coroutines
 */
class IButtonTimeoutManager(private val context: Context) {

    /**
     * Each metric has three keys. persistMetrics writes all nine and the field initializers read
     * them back, so a renamed key makes that metric start again from its default.
     */
    companion object {
        private const val PREFS_NAME = "ibutton_timeout_manager"
        private const val KEY_USB_AVG_TIME = "usb_avg_time"
        private const val KEY_SEARCH_AVG_TIME = "search_avg_time"
        private const val KEY_ONEWIRE_AVG_TIME = "onewire_avg_time"
        private const val KEY_USB_SUCCESS_COUNT = "usb_success_count"
        private const val KEY_SEARCH_SUCCESS_COUNT = "search_success_count"
        private const val KEY_ONEWIRE_SUCCESS_COUNT = "onewire_success_count"
        private const val KEY_USB_TOTAL_COUNT = "usb_total_count"
        private const val KEY_SEARCH_TOTAL_COUNT = "search_total_count"
        private const val KEY_ONEWIRE_TOTAL_COUNT = "onewire_total_count"

        /**
         * Until this many operations of a kind are recorded, calculateAdaptiveTimeout returns the
         * fixed default, so the first five results only build history.
         */
        private const val MIN_SAMPLES = 5
        /**
         * The two blend weights add up to 1, so a blended average always lies between the old
         * average and the new sample.
         */
        private const val HISTORICAL_WEIGHT = 0.7f
        private const val NEW_SAMPLE_WEIGHT = 0.3f
        /**
         * This is headroom over the average duration. Combined with the success multiplier, the
         * computed timeout is 1.35 to 1.8 times the average before clamping.
         */
        private const val SAFETY_FACTOR = 1.5f
        /**
         * The clamp bounds are relative to each default: for USB, with a default of 2000, the
         * timeout stays between 1600 and 6000 ms.
         */
        private const val MIN_TIMEOUT_MULTIPLIER = 0.8f
        private const val MAX_TIMEOUT_MULTIPLIER = 3.0f
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Guards every cached field below. The private helpers take no lock of their own because a
     * coroutine Mutex is not reentrant, and they run only inside withLock blocks.
     */
    private val mutex = Mutex()

    // Métricas de rendimiento cacheadas
    private var usbAverageTime = prefs.getFloat(KEY_USB_AVG_TIME, 2000f)
    /**
     * These fallback durations equal the default timeouts passed to calculateAdaptiveTimeout and
     * the values that resetMetrics restores.
     */
    private var searchAverageTime = prefs.getFloat(KEY_SEARCH_AVG_TIME, 3000f)
    private var onewireAverageTime = prefs.getFloat(KEY_ONEWIRE_AVG_TIME, 1500f)

    private var usbSuccessCount = prefs.getInt(KEY_USB_SUCCESS_COUNT, 0)
    private var searchSuccessCount = prefs.getInt(KEY_SEARCH_SUCCESS_COUNT, 0)
    private var onewireSuccessCount = prefs.getInt(KEY_ONEWIRE_SUCCESS_COUNT, 0)

    /**
     * Totals count failures as well, and the success rate is the success count divided by this
     * total.
     */
    private var usbTotalCount = prefs.getInt(KEY_USB_TOTAL_COUNT, 0)
    private var searchTotalCount = prefs.getInt(KEY_SEARCH_TOTAL_COUNT, 0)
    private var onewireTotalCount = prefs.getInt(KEY_ONEWIRE_TOTAL_COUNT, 0)

    /**
     * Timeouts adaptativos para cada tipo de operación.
     */
    data class AdaptiveTimeouts(
        val usbTimeout: Int,
        val searchTimeout: Int,
        val onewireTimeout: Int
    )

    /**
     * Tipos de operación para los que se calculan los timeouts.
     */
    enum class OperationType {
        USB_COMMUNICATION,
        DEVICE_SEARCH,
        ONEWIRE_OPERATION
    }

    /**
     * Obtiene el timeout adaptativo óptimo para un tipo de operación.
     */
    suspend fun getAdaptiveTimeout(operationType: OperationType): Int {
        return mutex.withLock {
            when (operationType) {
                // Each branch passes its matching default (2000, 3000 or 1500 ms), which is
                // returned until MIN_SAMPLES operations are recorded.
                OperationType.USB_COMMUNICATION ->
                    calculateAdaptiveTimeout(
                        usbAverageTime,
                        usbSuccessCount,
                        usbTotalCount,
                        2000
                    )

                OperationType.DEVICE_SEARCH ->
                    calculateAdaptiveTimeout(
                        searchAverageTime,
                        searchSuccessCount,
                        searchTotalCount,
                        3000
                    )

                OperationType.ONEWIRE_OPERATION ->
                    calculateAdaptiveTimeout(
                        onewireAverageTime,
                        onewireSuccessCount,
                        onewireTotalCount,
                        1500
                    )
            }
        }
    }

    /**
     * Obtiene timeouts adaptativos para todos los tipos de operación.
     */
    suspend fun getAdaptiveTimeouts(): AdaptiveTimeouts {
        // All three values are computed under one lock, so the returned set comes from a single
        // consistent snapshot.
        return mutex.withLock {
            AdaptiveTimeouts(
                calculateAdaptiveTimeout(
                    usbAverageTime,
                    usbSuccessCount,
                    usbTotalCount,
                    2000
                ),
                calculateAdaptiveTimeout(
                    searchAverageTime,
                    searchSuccessCount,
                    searchTotalCount,
                    3000
                ),
                calculateAdaptiveTimeout(
                    onewireAverageTime,
                    onewireSuccessCount,
                    onewireTotalCount,
                    1500
                )
            )
        }
    }

    /**
     * Registra el resultado de una operación para mejorar futuros cálculos de timeout.
     */
    suspend fun recordOperationResult(
        operationType: OperationType,
        executionTimeMs: Long,
        wasSuccessful: Boolean
    ) {
        mutex.withLock {
            when (operationType) {
                OperationType.USB_COMMUNICATION -> {
                    // Failed operations move the average just as successful ones do; only the
                    // success counter ignores them.
                    updateMetrics(
                        usbAverageTime,
                        executionTimeMs.toFloat(),
                        wasSuccessful
                    ) { newAvg, newSuccess, newTotal ->
                        usbAverageTime = newAvg
                        // newSuccess is 0 or 1 and newTotal is always 1, so each call counts
                        // exactly one operation.
                        usbSuccessCount += newSuccess
                        usbTotalCount += newTotal
                    }
                }

                OperationType.DEVICE_SEARCH -> {
                    updateMetrics(
                        searchAverageTime,
                        executionTimeMs.toFloat(),
                        wasSuccessful
                    ) { newAvg, newSuccess, newTotal ->
                        searchAverageTime = newAvg
                        searchSuccessCount += newSuccess
                        searchTotalCount += newTotal
                    }
                }

                OperationType.ONEWIRE_OPERATION -> {
                    updateMetrics(
                        onewireAverageTime,
                        executionTimeMs.toFloat(),
                        wasSuccessful
                    ) { newAvg, newSuccess, newTotal ->
                        onewireAverageTime = newAvg
                        onewireSuccessCount += newSuccess
                        onewireTotalCount += newTotal
                    }
                }
            }

            // Saving happens inside the lock after every result, so the stored values follow the
            // same order as the in-memory updates. apply() writes to disk asynchronously.
            persistMetrics()
        }
    }

    /**
     * Obtiene métricas de rendimiento para diagnósticos.
     */
    suspend fun getPerformanceStats(): Map<String, Any> {
        // Rates are fractions from 0 to 1. A kind with no operations reports 0 instead of dividing
        // by zero.
        return mutex.withLock {
            mapOf(
                "usb_avg_time_ms" to usbAverageTime,
                "usb_success_rate" to if (usbTotalCount > 0) usbSuccessCount.toFloat() / usbTotalCount else 0f,
                "usb_total_operations" to usbTotalCount,
                "search_avg_time_ms" to searchAverageTime,
                "search_success_rate" to if (searchTotalCount > 0) searchSuccessCount.toFloat() / searchTotalCount else 0f,
                "search_total_operations" to searchTotalCount,
                "onewire_avg_time_ms" to onewireAverageTime,
                "onewire_success_rate" to if (onewireTotalCount > 0) onewireSuccessCount.toFloat() / onewireTotalCount else 0f,
                "onewire_total_operations" to onewireTotalCount
            )
        }
    }

    /**
     * Resetea todas las métricas y borra las preferencias guardadas.
     */
    suspend fun resetMetrics() {
        mutex.withLock {
            usbAverageTime = 2000f
            searchAverageTime = 3000f
            onewireAverageTime = 1500f

            usbSuccessCount = 0
            searchSuccessCount = 0
            onewireSuccessCount = 0

            usbTotalCount = 0
            searchTotalCount = 0
            onewireTotalCount = 0

            // Clearing the keys instead of writing the defaults still works, because on the next
            // construction the field initializers fall back to these same values.
            prefs.edit().clear().apply()
        }
    }

    private fun calculateAdaptiveTimeout(
        averageTime: Float,
        successCount: Int,
        totalCount: Int,
        defaultTimeout: Int
    ): Int {
        // Usar timeouts por defecto si no hay datos suficientes
        if (totalCount < MIN_SAMPLES) {
            return defaultTimeout
        }

        // Calcular tasa de éxito
        val successRate = successCount.toFloat() / totalCount.toFloat()

        // Ajustar multiplicador basado en tasa de éxito
        val multiplier = when {
            // The thresholds are strict: a rate of exactly 0.8 gets 1.0, and exactly 0.6 gets 1.2.
            // Example: an average of 2000 ms with 9 of 10 successes gives 2000 × 1.5 × 0.9 = 2700
            // ms, which lies inside 1600 to 6000.
            successRate > 0.8f -> 0.9f  // Buena tasa de éxito, puede usar timeout menor
            successRate > 0.6f -> 1.0f  // Tasa de éxito moderada, usar timeout estándar
            else -> 1.2f     // Baja tasa de éxito, necesita timeout más largo
        }

        // Calcular timeout con factor de seguridad
        val calculatedTimeout = (averageTime * SAFETY_FACTOR * multiplier).toInt()

        // Aplicar límites
        val minTimeout = (defaultTimeout * MIN_TIMEOUT_MULTIPLIER).toInt()
        // Clamping examples: a 1-Wire average of 500 ms with all successes gives 675 ms, which is
        // raised to the 1200 ms floor. A search average of 5000 ms at 50% success gives 9000 ms,
        // which equals the 9000 ms ceiling.
        val maxTimeout = (defaultTimeout * MAX_TIMEOUT_MULTIPLIER).toInt()

        return calculatedTimeout.coerceIn(minTimeout, maxTimeout)
    }

    /**
     * Blends the sample into the average: a current 2000 ms and a new 1000 ms give 2000 × 0.7 +
     * 1000 × 0.3 = 1700 ms. It returns nothing; the caller's lambda receives the new average and
     * the increments and assigns the fields.
     */
    private fun updateMetrics(
        currentAverage: Float,
        newSample: Float,
        wasSuccessful: Boolean,
        updateCallback: (Float, Int, Int) -> Unit
    ) {
        // Actualización ponderada del tiempo promedio
        val newAverage = if (currentAverage == 0f) {
            // When the average is zero, the sample replaces it outright instead of being weighted
            // at 30%.
            newSample
        } else {
            (currentAverage * HISTORICAL_WEIGHT) + (newSample * NEW_SAMPLE_WEIGHT)
        }

        val successIncrement = if (wasSuccessful) 1 else 0

        updateCallback(newAverage, successIncrement, 1) // +1 for total count
    }

    private fun persistMetrics() {
        // All nine values go into one editor, so they are committed together rather than key by
        // key.
        prefs.edit().apply {
            putFloat(KEY_USB_AVG_TIME, usbAverageTime)
            putFloat(KEY_SEARCH_AVG_TIME, searchAverageTime)
            putFloat(KEY_ONEWIRE_AVG_TIME, onewireAverageTime)

            putInt(KEY_USB_SUCCESS_COUNT, usbSuccessCount)
            putInt(KEY_SEARCH_SUCCESS_COUNT, searchSuccessCount)
            putInt(KEY_ONEWIRE_SUCCESS_COUNT, onewireSuccessCount)

            putInt(KEY_USB_TOTAL_COUNT, usbTotalCount)
            putInt(KEY_SEARCH_TOTAL_COUNT, searchTotalCount)
            putInt(KEY_ONEWIRE_TOTAL_COUNT, onewireTotalCount)

            apply()
        }
    }
}
