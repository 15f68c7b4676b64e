/*
 * Tracks whether a USB device is present through a five-value state machine, where a "connection"
 * is only `hasUsbDevice()` returning true within a time limit. `start()` makes one attempt and
 * then runs either a periodic health check or a background retry loop with exponential backoff.
 * Failed health checks and detach events feed into that retry loop, and attach events try an
 * immediate connection. State fields are plain vars shared between caller threads and IO
 * coroutines, and every transition is pushed to listeners. `stop()` cancels only child coroutines,
 * so `start()` can be called again afterwards.
 */
package com.cysarix.socanextapp.ibutton.manager

import android.hardware.usb.UsbDevice
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManagerInterface
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import com.cysarix.socanextapp.ibutton.utils.IButtonMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

/**
 * Gestor de conexiones Ibutton con estrategias de recuperación
 * y gestión de estados de conexión.
 */
class IButtonConnectionManager(
    private val usbDeviceManager: UsbDeviceManagerInterface,
    private val logger: IButtonLogger,
    private val metrics: IButtonMetrics
) {

    companion object {
        private const val TAG = "IButtonConnectionManager"

        // Configuración de reconexión
        private const val MAX_RETRY_ATTEMPTS = 5
        /**
         * The delay for attempt n is 1000 * 2^n ms, capped at `MAX_RETRY_DELAY_MS`. Attempts 0..4
         * wait 1000, 2000, 4000, 8000 and 16000 ms, so with 5 attempts the cap is never reached.
         */
        private const val INITIAL_RETRY_DELAY_MS = 1000L
        private const val MAX_RETRY_DELAY_MS = 30000L
        /**
         * Bounds each single `attemptConnection` call; a timeout is treated as a failed attempt.
         */
        private const val CONNECTION_TIMEOUT_MS = 10000L

        // Intervalo del health check
        private const val HEALTH_CHECK_INTERVAL_MS = 5000L
    }

    /**
     * Estados de conexión
     */
    enum class ConnectionState {
        DISCONNECTED,    // Desconectado
        CONNECTING,      // Intentando conectar
        CONNECTED,       // Conectado
        RECONNECTING,    // Reconectando
        FAILED          // Fallo
    }

    /**
     * `SupervisorJob` keeps one failing child coroutine from cancelling the scope or its siblings,
     * which lets the scope be reused after `stop()`.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var currentState = ConnectionState.DISCONNECTED
    private var retryAttempts = 0
    /**
     * Zero means no connection has ever succeeded; `getConnectionStats` then reports an uptime of
     * 0.
     */
    private var lastConnectionTime: Long = 0
    private var healthCheckJob: Job? = null
    private var connectionJob: Job? = null
    /**
     * Serves both as the guard against a second retry loop and as a flag the running loop polls to
     * exit early.
     */
    private var isReconnecting = false

    // Listeners para cambios de estado
    private val stateListeners = CopyOnWriteArrayList<(ConnectionState) -> Unit>()

    /**
     * Inicia el gestor de conexiones
     */
    suspend fun start() {
        logger.info(TAG, "Iniciando gestor de conexiones")
        // Listeners see `CONNECTING` before the attempt and again whatever state results. On
        // failure that is `RECONNECTING`, because `startReconnectionProcess` overwrites `FAILED`
        // straight away.
        currentState = ConnectionState.CONNECTING
        notifyStateChange()

        try {
            val connected = attemptConnection()
            if (connected) {
                currentState = ConnectionState.CONNECTED
                lastConnectionTime = System.currentTimeMillis()
                retryAttempts = 0
                startHealthCheck()
            } else {
                currentState = ConnectionState.FAILED
                startReconnectionProcess()
            }
        } catch (e: Exception) {
            logger.error(TAG, "Error al iniciar conexión: ${e.message}")
            currentState = ConnectionState.FAILED
            startReconnectionProcess()
        }

        notifyStateChange()
    }

    /**
     * Detiene el gestor de conexiones
     */
    fun stop() {
        logger.info(TAG, "Deteniendo gestor de conexiones")
        // `cancelChildren` also reaches the untracked coroutines launched by `onDeviceAttached`.
        connectionJob?.cancel()
        healthCheckJob?.cancel()
        // Se cancelan solo las tareas para que el gestor pueda reiniciarse con start()
        managerScope.coroutineContext.cancelChildren()
        // Clearing the flag lets a later `startReconnectionProcess` pass its guard.
        isReconnecting = false
        currentState = ConnectionState.DISCONNECTED
        notifyStateChange()
    }

    /**
     * Intenta conectar con el dispositivo
     */
    private suspend fun attemptConnection(): Boolean {
        // `withTimeoutOrNull` yields null on timeout, and the elvis turns that into false. Each
        // attempt records one attempt metric plus exactly one success or failure metric.
        return withTimeoutOrNull(CONNECTION_TIMEOUT_MS) {
            try {
                logger.info(TAG, "Intentando conexión con dispositivo")
                metrics.recordConnectionAttempt()

                // Verificar si hay dispositivos USB conectados
                val device = usbDeviceManager.hasUsbDevice()

                if (device) {
                    logger.info(TAG, "Dispositivo USB detectado")
                    metrics.recordSuccessfulConnection()
                    true
                } else {
                    logger.warning(TAG, "No se detectó ningún dispositivo")
                    metrics.recordFailedConnection()
                    false
                }
            } catch (e: Exception) {
                logger.error(TAG, "Error durante intento de conexión: ${e.message}")
                metrics.recordFailedConnection()
                false
            }
        } ?: false
    }

    /**
     * Inicia el proceso de reconexión con estrategia de backoff
     */
    private fun startReconnectionProcess() {
        // The lock covers only the flag check and set, so start, the health check and detach all
        // share a single retry loop. A second caller returns without changing state.
        synchronized(this) {
            if (isReconnecting) return

            isReconnecting = true
            retryAttempts = 0
        }
        currentState = ConnectionState.RECONNECTING
        notifyStateChange()

        connectionJob = managerScope.launch {
            // The delay is computed from the count before it is incremented, so the first wait is
            // 1000 ms. `stop()` or a successful attach ends the loop through the flag checks.
            while (isReconnecting && retryAttempts < MAX_RETRY_ATTEMPTS) {
                val delay = calculateBackoffDelay(retryAttempts)
                logger.info(TAG, "Reintentando conexión en ${delay}ms (intento ${retryAttempts + 1}/$MAX_RETRY_ATTEMPTS)")

                delay(delay)

                if (!isReconnecting) break  // Verificar si se canceló durante el delay

                // Incremented before the attempt so that log messages count from 1.
                retryAttempts++

                if (attemptConnection()) {
                    logger.info(TAG, "Reconexión exitosa después de $retryAttempts intentos")
                    currentState = ConnectionState.CONNECTED
                    lastConnectionTime = System.currentTimeMillis()
                    retryAttempts = 0
                    isReconnecting = false
                    startHealthCheck()
                    notifyStateChange()
                    break
                } else {
                    logger.warning(TAG, "Intento de reconexión $retryAttempts falló")
                }
            }

            // Reached only when all attempts failed. A success resets the count to 0, and an early
            // break via the flag leaves it below the limit.
            if (retryAttempts >= MAX_RETRY_ATTEMPTS) {
                logger.error(TAG, "Se agotaron los intentos de reconexión")
                currentState = ConnectionState.FAILED
                isReconnecting = false
                notifyStateChange()
            }
        }
    }

    /**
     * Calcula el delay de backoff exponencial
     */
    private fun calculateBackoffDelay(attempt: Int): Long {
        // Example: attempt 3 gives 2^3 = 8.0, then 8, then 8000 ms.
        val exponentialDelay = INITIAL_RETRY_DELAY_MS * (2.0.pow(attempt.toDouble())).toLong()
        return minOf(exponentialDelay, MAX_RETRY_DELAY_MS)
    }

    /**
     * Inicia el health check periódico de la conexión
     */
    private fun startHealthCheck() {
        // Cancelling the previous job keeps at most one health loop running when several paths
        // reach `CONNECTED`.
        healthCheckJob?.cancel()
        healthCheckJob = managerScope.launch {
            // The state is tested only before each 5 s wait, so a change during the wait is
            // noticed only after the next health check has run.
            while (currentState == ConnectionState.CONNECTED) {
                delay(HEALTH_CHECK_INTERVAL_MS)

                // An unhealthy result moves to `DISCONNECTED` and hands over to the retry loop;
                // the break ends this job.
                if (!isConnectionHealthy()) {
                    logger.warning(TAG, "Conexión no saludable, iniciando reconexión")
                    currentState = ConnectionState.DISCONNECTED
                    notifyStateChange()
                    startReconnectionProcess()
                    break
                }
            }
        }
    }

    /**
     * Verifica la salud de la conexión
     */
    private suspend fun isConnectionHealthy(): Boolean {
        return try {
            // Health is just the current value of the device manager's `isConnected` holder, read
            // without suspending.
            usbDeviceManager.isConnected.value
        } catch (e: Exception) {
            logger.error(TAG, "Error al verificar salud de conexión: ${e.message}")
            false
        }
    }

    /**
     * Fuerza una reconexión completa
     */
    suspend fun forceReconnect() {
        logger.info(TAG, "Forzando reconexión")
        // `start()` runs in the caller's coroutine after the 1 s pause, so this call suspends for
        // at least that long plus the first attempt.
        stop()
        delay(1000) // Pequeña pausa antes de reiniciar
        start()
    }

    /**
     * Obtiene el estado actual de conexión
     */
    fun getCurrentState(): ConnectionState = currentState

    /**
     * Verifica si está conectado
     */
    fun isConnected(): Boolean = currentState == ConnectionState.CONNECTED

    /**
     * Obtiene estadísticas de conexión
     */
    fun getConnectionStats(): ConnectionStats {
        // Uptime is measured from the last successful connection, since `lastConnectionTime` is
        // not cleared on disconnect or stop.
        return ConnectionStats(
            currentState = currentState,
            retryAttempts = retryAttempts,
            lastConnectionTime = lastConnectionTime,
            isReconnecting = isReconnecting,
            uptime = if (lastConnectionTime > 0) {
                System.currentTimeMillis() - lastConnectionTime
            } else 0
        )
    }

    /**
     * Agrega un listener para cambios de estado
     */
    fun addStateListener(listener: (ConnectionState) -> Unit) {
        // `CopyOnWriteArrayList` lets listeners be added or removed while `notifyStateChange`
        // iterates on another thread; iteration uses a snapshot.
        stateListeners.add(listener)
    }

    /**
     * Elimina un listener de cambios de estado
     */
    fun removeStateListener(listener: (ConnectionState) -> Unit) {
        // Removal matches by equality, so the same lambda instance that was added must be passed.
        stateListeners.remove(listener)
    }

    /**
     * Notifica cambios de estado a todos los listeners
     */
    private fun notifyStateChange() {
        // Listeners run synchronously on whichever thread changed the state. An exception from one
        // is logged, and the others still run.
        stateListeners.forEach { listener ->
            try {
                listener(currentState)
            } catch (e: Exception) {
                logger.error(TAG, "Error al notificar cambio de estado: ${e.message}")
            }
        }
    }

    /**
     * Estadísticas de conexión
     */
    data class ConnectionStats(
        val currentState: ConnectionState,
        val retryAttempts: Int,
        val lastConnectionTime: Long,
        val isReconnecting: Boolean,
        val uptime: Long
    )

    /**
     * Hook para cuando se conecta un dispositivo USB
     */
    fun onDeviceAttached(device: UsbDevice) {
        logger.info(TAG, "Dispositivo USB conectado: ${device.deviceName}")

        // Si estábamos reconectando, desconectados o en fallo, intentar conectar con el nuevo dispositivo
        if (isReconnecting || currentState == ConnectionState.DISCONNECTED || currentState == ConnectionState.FAILED) {
            logger.info(TAG, "Intentando conexión automática con nuevo dispositivo")
            // On success, clearing `isReconnecting` makes a running retry loop stop at its next
            // flag check. On failure nothing changes, and any retry loop continues.
            managerScope.launch {
                if (attemptConnection()) {
                    logger.info(TAG, "Conexión automática exitosa")
                    currentState = ConnectionState.CONNECTED
                    lastConnectionTime = System.currentTimeMillis()
                    retryAttempts = 0
                    isReconnecting = false
                    startHealthCheck()
                    notifyStateChange()
                }
            }
        }
    }

    /**
     * Hook para cuando se desconecta un dispositivo USB
     */
    fun onDeviceDetached(device: UsbDevice) {
        logger.info(TAG, "Dispositivo USB desconectado: ${device.deviceName}")

        // Si perdimos la conexión principal, intentar reconectar
        if (currentState == ConnectionState.CONNECTED) {
            logger.info(TAG, "Dispositivo principal desconectado, iniciando reconexión")
            currentState = ConnectionState.DISCONNECTED
            notifyStateChange()
            startReconnectionProcess()
        }
    }
}
