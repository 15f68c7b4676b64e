/*
 * Tracks USB connection failures for an iButton reader, picks a recovery strategy for each failure
 * and runs that strategy against the USB device manager. A caller classifies an error with
 * detectFailureType and passes it to recordFailure. That call appends to a time-windowed history,
 * bumps a consecutive-failure counter and returns a strategy, which the caller then hands to
 * executeRecovery. A successful recovery resets the consecutive counter and the last-success time,
 * and both feed the critical-state check and the statistics snapshot. Two listener lists receive
 * the chosen strategy after each recorded failure and the outcome after each recovery attempt.
 */
package com.cysarix.socanextapp.ibutton.manager

import android.hardware.usb.UsbDevice
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManagerInterface
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import com.cysarix.socanextapp.ibutton.utils.IButtonMetrics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * IButtonConnectionRecovery - Gestor de recuperación de conexión para iButtons
 *
 * Esta clase proporciona funcionalidades de detección de fallos, recuperación automática
 * y detección de estados críticos para la conexión USB con el lector iButton.
 */
class IButtonConnectionRecovery(
    private val usbDeviceManager: UsbDeviceManagerInterface,
    private val logger: IButtonLogger,
    private val metrics: IButtonMetrics
) {

    companion object {
        private const val TAG = "IButtonConnectionRecovery"

        // Configuración de recuperación
        private const val MAX_CONSECUTIVE_FAILURES = 3
        /**
         * Upper bound for one executeRecovery call. A fully failing escalated run spends about 35
         * s in its own delays (2+2+3+2+3+2+19+2 seconds), not counting time inside the manager
         * calls, so it fits under this limit unless those calls are slow.
         */
        private const val RECOVERY_TIMEOUT_MS = 60000L
        private const val HEALTH_CHECK_INTERVAL_MS = 10000L
        /**
         * Failures older than this are dropped from the history and ignored when counting recent
         * or same-type failures.
         */
        private const val FAILURE_DETECTION_WINDOW_MS = 30000L
    }

    /**
     * Tipos de fallos detectados en la conexión
     */
    enum class FailureType {
        USB_DEVICE_DISCONNECTED,    // Dispositivo USB desconectado
        USB_PERMISSION_DENIED,      // Permisos USB denegados
        USB_COMMUNICATION_ERROR,    // Error de comunicación USB
        DEVICE_NOT_RESPONDING,      // Dispositivo no responde
        DRIVER_ERROR,               // Error del driver
        HARDWARE_MALFUNCTION,       // Mal funcionamiento de hardware
        UNKNOWN_ERROR              // Error desconocido
    }

    /**
     * Estrategias de recuperación disponibles
     */
    enum class RecoveryStrategy {
        SIMPLE_RECONNECT,          // Reconexión simple
        RESET_USB_MANAGER,         // Reinicializar USB Manager
        REQUEST_PERMISSIONS,       // Solicitar permisos nuevamente
        REINITIALIZE_DEVICE,       // Reinicializar dispositivo
        HARDWARE_RESET,           // Reset completo de hardware
        ESCALATED_RECOVERY        // Recuperación escalada
    }

    /**
     * Registro de fallo para análisis
     */
    private data class FailureRecord(
        val type: FailureType,
        val timestamp: Long,
        val errorMessage: String?,
        val deviceInfo: String?
    )

    /**
     * Estadísticas de recuperación
     */
    data class RecoveryStats(
        val totalFailures: Int,
        val recentFailures: Int,
        val consecutiveFailures: Int,
        val lastSuccessfulOperation: Long,
        val isRecovering: Boolean,
        val isCriticalState: Boolean,
        val failuresByType: Map<FailureType, Int>,
        val timeSinceLastSuccess: Long
    )

    // Estado interno
    private val failureHistory = mutableListOf<FailureRecord>()
    /**
     * Incremented by every recordFailure call and reset to zero only by a successful
     * executeRecovery, so failures separated by unsuccessful recoveries keep accumulating.
     */
    private var consecutiveFailures = 0
    /**
     * Starts at construction time, so timeSinceLastSuccess counts from creation until the first
     * successful recovery.
     */
    private var lastSuccessfulOperation = System.currentTimeMillis()
    /**
     * Guards executeRecovery against overlapping runs; it is set before the strategy starts and
     * cleared in the finally block.
     */
    private var isRecovering = false

    private var recoveryJob: Job? = null

    // Listeners para eventos de recuperación
    private val failureListeners = mutableListOf<(FailureType, RecoveryStrategy) -> Unit>()
    /**
     * Each listener receives whether recovery succeeded and, on failure, a message.
     */
    private val recoveryListeners = mutableListOf<(Boolean, String?) -> Unit>()

    /**
     * Detectar el tipo de fallo basado en el error observado
     */
    fun detectFailureType(exception: Throwable?, deviceContext: UsbDevice? = null): FailureType {
        return when {
            // Checks run top to bottom and the first match wins, so a message such as "Permission
            // denied after timeout" is classified by the earlier "permission" test, not by
            // "timeout". A null exception or a null message skips all of the text checks.
            exception?.message?.contains("device not found", ignoreCase = true) == true ->
                FailureType.USB_DEVICE_DISCONNECTED

            exception?.message?.contains("permission", ignoreCase = true) == true ->
                FailureType.USB_PERMISSION_DENIED

            exception?.message?.contains("communication", ignoreCase = true) == true ->
                FailureType.USB_COMMUNICATION_ERROR

            exception?.message?.contains("timeout", ignoreCase = true) == true ->
                FailureType.DEVICE_NOT_RESPONDING

            exception?.message?.contains("driver", ignoreCase = true) == true ->
                FailureType.DRIVER_ERROR

            // Only reached when no keyword matched; with no device supplied and the manager
            // reporting no connection, the failure counts as a disconnection rather than an
            // unknown error.
            deviceContext == null && !usbDeviceManager.isConnected.value ->
                FailureType.USB_DEVICE_DISCONNECTED

            else -> FailureType.UNKNOWN_ERROR
        }
    }

    /**
     * Registrar un nuevo fallo y determinar estrategia de recuperación
     */
    suspend fun recordFailure(
        failureType: FailureType,
        exception: Throwable? = null,
        deviceInfo: String? = null
    ): RecoveryStrategy {
        val currentTime = System.currentTimeMillis()
        // Only the exception's message is kept; the exception itself is not stored.
        val failureRecord = FailureRecord(failureType, currentTime, exception?.message, deviceInfo)

        // Agregar a historial
        failureHistory.add(failureRecord)
        // Incremented before the strategy is chosen, so determineRecoveryStrategy sees this
        // failure in both the consecutive count and the windowed history.
        consecutiveFailures++

        // Limpiar fallos antiguos
        cleanOldFailures()

        // Log del fallo
        logger.error(TAG, "Fallo detectado: $failureType (consecutivos: $consecutiveFailures): ${exception?.message ?: "Sin excepción"}")

        // Determinar estrategia de recuperación
        val strategy = determineRecoveryStrategy(failureType)

        // Notificar listeners
        notifyFailureListeners(failureType, strategy)

        // The strategy is only returned; running it needs a separate executeRecovery call.
        return strategy
    }

    /**
     * Determinar la estrategia de recuperación óptima
     */
    private fun determineRecoveryStrategy(failureType: FailureType): RecoveryStrategy {
        val recentFailures = getRecentFailures()
        // Includes the record just added by recordFailure, so the first failure of a type within
        // the window gives a count of 1.
        val sameTypeFailures = recentFailures.count { it.type == failureType }
        
        // Branch order sets priority. Example: a third consecutive failure returns
        // ESCALATED_RECOVERY whatever its type. With two consecutive failures, a
        // USB_COMMUNICATION_ERROR whose window already held one earlier error of the same type has
        // a count of 2 and gets REINITIALIZE_DEVICE.
        return when {
            // Estado crítico: escalada de recuperación
            consecutiveFailures >= MAX_CONSECUTIVE_FAILURES ->
                RecoveryStrategy.ESCALATED_RECOVERY

            // Fallos específicos por tipo
            failureType == FailureType.USB_PERMISSION_DENIED ->
                RecoveryStrategy.REQUEST_PERMISSIONS

            // A third or later disconnection in the window skips this branch, fails the frequency
            // check below and falls through to RESET_USB_MANAGER.
            failureType == FailureType.USB_DEVICE_DISCONNECTED && sameTypeFailures <= 2 ->
                RecoveryStrategy.SIMPLE_RECONNECT
            
            failureType == FailureType.USB_COMMUNICATION_ERROR ->
                if (sameTypeFailures <= 1) RecoveryStrategy.RESET_USB_MANAGER
                else RecoveryStrategy.REINITIALIZE_DEVICE

            failureType == FailureType.DEVICE_NOT_RESPONDING ->
                RecoveryStrategy.HARDWARE_RESET

            // After this branch, only later disconnections, HARDWARE_MALFUNCTION and UNKNOWN_ERROR
            // remain. The first of a type in the window gets SIMPLE_RECONNECT; later ones get
            // RESET_USB_MANAGER.
            failureType == FailureType.DRIVER_ERROR ->
                RecoveryStrategy.REINITIALIZE_DEVICE

            // Estrategia por defecto basada en frecuencia
            sameTypeFailures <= 1 ->
                RecoveryStrategy.SIMPLE_RECONNECT

            else ->
                RecoveryStrategy.RESET_USB_MANAGER
        }
    }

    /**
     * Ejecutar recuperación con la estrategia especificada
     */
    suspend fun executeRecovery(strategy: RecoveryStrategy): Boolean {
        // A second call while one is running returns false at once, without notifying recovery
        // listeners or touching the flag.
        if (isRecovering) {
            logger.warning(TAG, "Ya hay una recuperación en progreso")
            return false
        }

        isRecovering = true
        logger.info(TAG, "Iniciando recuperación con estrategia: $strategy")

        return try {
            // withTimeoutOrNull yields null when the limit is hit, and the elvis below turns that
            // into false, so a timeout is reported the same way as a strategy that returned false.
            val recoveryResult = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
                when (strategy) {
                    RecoveryStrategy.SIMPLE_RECONNECT -> executeSimpleReconnect()
                    RecoveryStrategy.RESET_USB_MANAGER -> executeUsbManagerReset()
                    RecoveryStrategy.REQUEST_PERMISSIONS -> executePermissionRequest()
                    RecoveryStrategy.REINITIALIZE_DEVICE -> executeDeviceReinitialize()
                    RecoveryStrategy.HARDWARE_RESET -> executeHardwareReset()
                    RecoveryStrategy.ESCALATED_RECOVERY -> executeEscalatedRecovery()
                }
            } ?: false

            // Only success changes the counters; a failed recovery leaves consecutiveFailures as
            // recordFailure set it.
            if (recoveryResult) {
                // Recuperación exitosa
                onRecoverySuccess()
                logger.info(TAG, "Recuperación exitosa con estrategia: $strategy")
            } else {
                logger.error(TAG, "Recuperación falló con estrategia: $strategy")
            }

            // The message cannot tell a timeout apart from a strategy that returned false.
            notifyRecoveryListeners(recoveryResult, if (!recoveryResult) "Timeout o fallo en estrategia $strategy" else null)
            recoveryResult

        } catch (e: CancellationException) {
            // Rethrown so that cancellation of the caller propagates instead of being reported as
            // a failed recovery; the finally block still clears the flag.
            throw e
        } catch (e: Exception) {
            // Exceptions escaping a strategy end up here, where they are logged and reported to
            // listeners with their message.
            logger.error(TAG, "Error durante recuperación: ${e.message}")
            notifyRecoveryListeners(false, e.message)
            false
        } finally {
            // Runs on every exit path, including cancellation, so later calls are not rejected as
            // overlapping.
            isRecovering = false
        }
    }

    /**
     * Estrategia: Reconexión simple
     */
    private suspend fun executeSimpleReconnect(): Boolean {
        logger.info(TAG, "Ejecutando reconexión simple")
        
        // Waits, then reports whatever hasUsbDevice returns; no reconnection call is made here.
        delay(1000) // Pausa breve
        return try {
            usbDeviceManager.hasUsbDevice()
        } catch (e: Exception) {
            logger.error(TAG, "Error en reconexión simple: ${e.message}")
            false
        }
    }

    /**
     * Estrategia: Reset del USB Manager
     */
    private suspend fun executeUsbManagerReset(): Boolean {
        logger.info(TAG, "Ejecutando reset del USB Manager")
        
        return try {
            // Refrescar conexión como proxy del reset
            usbDeviceManager.refreshConnection()
            // Gives the refresh time to take effect before the presence check.
            delay(2000)
            usbDeviceManager.hasUsbDevice()
        } catch (e: CancellationException) {
            // Cancellation must propagate rather than be turned into a false result; the same
            // pattern appears in each strategy below.
            throw e
        } catch (e: Exception) {
            logger.error(TAG, "Error en reset del USB Manager: ${e.message}")
            false
        }
    }

    /**
     * Estrategia: Solicitud de permisos USB
     */
    private suspend fun executePermissionRequest(): Boolean {
        logger.info(TAG, "Ejecutando solicitud de permisos")
        
        return try {
            // Only waits and checks for the device; no permission request is issued here.
            delay(3000)
            usbDeviceManager.hasUsbDevice()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error(TAG, "Error en solicitud de permisos: ${e.message}")
            false
        }
    }

    /**
     * Estrategia: Reinicialización del dispositivo
     */
    private suspend fun executeDeviceReinitialize(): Boolean {
        logger.info(TAG, "Ejecutando reinicialización del dispositivo")
        
        return try {
            // Refrescar conexión como reinicialización
            usbDeviceManager.refreshConnection()
            
            // Esperar un poco y verificar
            delay(3000)

            // On success, an extra one-second pause runs before true is returned.
            if (usbDeviceManager.hasUsbDevice()) {
                delay(1000)
                true
            } else {
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error(TAG, "Error en reinicialización del dispositivo: ${e.message}")
            false
        }
    }

    /**
     * Estrategia: Reset completo de hardware simulado
     */
    private suspend fun executeHardwareReset(): Boolean {
        logger.info(TAG, "Ejecutando reset de hardware")
        
        return try {
            // Up to three attempts. The worst case spends 15 s in the post-initialize waits plus 4
            // s in the two pauses between attempts.
            repeat(3) { attempt ->
                logger.info(TAG, "Intento de reset de hardware ${attempt + 1}/3")
                
                // Reinicializar el gestor USB
                usbDeviceManager.initialize()
                delay(5000)
                
                if (usbDeviceManager.hasUsbDevice()) {
                    // repeat is inline, so this returns from executeHardwareReset itself and skips
                    // the remaining attempts.
                    return true
                }
                
                // No pause follows the third attempt, since nothing comes after it.
                if (attempt < 2) {
                    delay(2000) // Pausa antes del siguiente intento
                }
            }
            
            false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error(TAG, "Error en reset de hardware: ${e.message}")
            false
        }
    }

    /**
     * Estrategia: Recuperación escalada con múltiples intentos
     */
    private suspend fun executeEscalatedRecovery(): Boolean {
        logger.info(TAG, "Ejecutando recuperación escalada")
        
        // Tried in this fixed order, from the shortest built-in wait (2 s) to the longest (up to
        // 19 s); SIMPLE_RECONNECT is not part of the sequence.
        val strategies = listOf(
            RecoveryStrategy.RESET_USB_MANAGER,
            RecoveryStrategy.REQUEST_PERMISSIONS,
            RecoveryStrategy.REINITIALIZE_DEVICE,
            RecoveryStrategy.HARDWARE_RESET
        )
        
        for (strategy in strategies) {
            logger.info(TAG, "Probando estrategia escalada: $strategy")
            
            // The else branch cannot be reached for this list but is required because the when is
            // used as an expression over the whole enum.
            val result = when (strategy) {
                RecoveryStrategy.RESET_USB_MANAGER -> executeUsbManagerReset()
                RecoveryStrategy.REQUEST_PERMISSIONS -> executePermissionRequest()
                RecoveryStrategy.REINITIALIZE_DEVICE -> executeDeviceReinitialize()
                RecoveryStrategy.HARDWARE_RESET -> executeHardwareReset()
                else -> false
            }
            
            // Stops at the first strategy that reports a device; later ones are not run.
            if (result) {
                logger.info(TAG, "Recuperación escalada exitosa con: $strategy")
                return true
            }
            
            // Pausa entre estrategias
            delay(2000)
        }
        
        // Reached only after all four strategies failed, each one followed by a two-second pause,
        // including the last.
        logger.error(TAG, "Todas las estrategias de recuperación escalada fallaron")
        return false
    }

    /**
     * Manejar recuperación exitosa
     */
    private fun onRecoverySuccess() {
        // Called only from executeRecovery after a strategy succeeded.
        consecutiveFailures = 0
        lastSuccessfulOperation = System.currentTimeMillis()
        // Prunes the history but keeps records still inside the window, so they keep counting
        // toward same-type counts and the critical check.
        cleanOldFailures()
    }

    /**
     * Obtener fallos recientes dentro de la ventana configurada
     */
    private fun getRecentFailures(): List<FailureRecord> {
        val cutoffTime = System.currentTimeMillis() - FAILURE_DETECTION_WINDOW_MS
        // Uses >= while cleanOldFailures removes with <, so the two agree on which records are
        // inside the window.
        return failureHistory.filter { it.timestamp >= cutoffTime }
    }

    /**
     * Limpiar fallos antiguos del historial
     */
    private fun cleanOldFailures() {
        val cutoffTime = System.currentTimeMillis() - FAILURE_DETECTION_WINDOW_MS
        // Runs only from recordFailure and after a successful recovery, so stale records can stay
        // in the list between those calls.
        failureHistory.removeAll { it.timestamp < cutoffTime }
    }

    /**
     * Verificar si el sistema está en estado crítico
     */
    fun isCriticalFailureState(): Boolean {
        val recentFailures = getRecentFailures()
        // Critical either after three consecutive failures, or with three failures in the last 30
        // s even if a success in between reset the counter.
        return consecutiveFailures >= MAX_CONSECUTIVE_FAILURES ||
               recentFailures.size >= MAX_CONSECUTIVE_FAILURES
    }

    /**
     * Obtener estadísticas del sistema de recuperación
     */
    fun getRecoveryStats(): RecoveryStats {
        val recentFailures = getRecentFailures()
        // Types with no recent failures are absent from the map rather than mapped to zero.
        val failuresByType = recentFailures.groupBy { it.type }.mapValues { it.value.size }
        
        // totalFailures is the raw list size, which may still include records past the window
        // until the next cleanup, so it can exceed recentFailures.
        return RecoveryStats(
            totalFailures = failureHistory.size,
            recentFailures = recentFailures.size,
            consecutiveFailures = consecutiveFailures,
            lastSuccessfulOperation = lastSuccessfulOperation,
            isRecovering = isRecovering,
            isCriticalState = isCriticalFailureState(),
            failuresByType = failuresByType,
            timeSinceLastSuccess = System.currentTimeMillis() - lastSuccessfulOperation
        )
    }

    /**
     * Agregar listener para eventos de fallo
     */
    fun addFailureListener(listener: (FailureType, RecoveryStrategy) -> Unit) {
        // Listeners are never removed, and adding the same function twice makes it run twice.
        failureListeners.add(listener)
    }

    /**
     * Agregar listener para eventos de recuperación
     */
    fun addRecoveryListener(listener: (Boolean, String?) -> Unit) {
        recoveryListeners.add(listener)
    }

    /**
     * Notificar listeners de fallo
     */
    private fun notifyFailureListeners(failureType: FailureType, strategy: RecoveryStrategy) {
        // Each listener runs synchronously inside recordFailure; an exception from one is logged
        // and the rest still run.
        failureListeners.forEach { listener ->
            try {
                listener(failureType, strategy)
            } catch (e: Exception) {
                logger.error(TAG, "Error al notificar listener de fallo: ${e.message}")
            }
        }
    }

    /**
     * Notificar listeners de recuperación
     */
    private fun notifyRecoveryListeners(success: Boolean, errorMessage: String?) {
        // Uses the same per-listener isolation; it is invoked after each completed recovery
        // attempt but not after a rejected overlapping call.
        recoveryListeners.forEach { listener ->
            try {
                listener(success, errorMessage)
            } catch (e: Exception) {
                logger.error(TAG, "Error al notificar listener de recuperación: ${e.message}")
            }
        }
    }
}
