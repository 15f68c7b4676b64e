/*
 * Looks for devices on a USB adapter through UsbDeviceManager and publishes the results through
 * four StateFlows: reading flag, validated devices, connection state string and last error.
 * initialize() optionally clears the cache, then runs the USB manager's setup and detection and
 * turns the result into a connection state. readIButtons() checks for the device and its
 * permission, runs a search with adaptive timeouts inside a retry loop, then validates and formats
 * each ROM ID, caches it and publishes the list. The other methods re-run detection or permission
 * checks, or tear down the connection, cache and metrics, and write the same flows.
 */
package com.cysarix.socanextapp.ibutton.core

import android.content.Context
import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManager
import com.cysarix.socanextapp.ibutton.utils.IButtonCache
import com.cysarix.socanextapp.ibutton.utils.IButtonFormatter
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import com.cysarix.socanextapp.ibutton.utils.IButtonMetrics
import com.cysarix.socanextapp.ibutton.utils.IButtonTimeoutManager
import com.cysarix.socanextapp.ibutton.utils.IButtonValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The collaborators are passed in, so callers can share one cache, metrics object or config across
 * repositories. The timeout manager is not passed in; it is built from the context as a field.
 */
class IButtonRepository(
    private val context: Context,
    private val usbDeviceManager: UsbDeviceManager,
    private val configManager: IButtonConfigManager,
    private val cache: IButtonCache,
    private val metrics: IButtonMetrics,
    private val validator: IButtonValidator
) : IButtonRepositoryInterface {
    
    companion object {
        private const val TAG = "IButtonRepository"
        
        /**
         * Builds a new set of collaborators on each call, so two instances made here share no
         * cache, metrics or config objects.
         */
        fun createInstance(context: Context): IButtonRepository {
            val usbDeviceManager = UsbDeviceManager(context)
            val configManager = IButtonConfigManager(context)
            val cache = IButtonCache()
            val metrics = IButtonMetrics()
            val validator = IButtonValidator()
            val timeoutManager = IButtonTimeoutManager(context)
            
            return IButtonRepository(
                context,
                usbDeviceManager,
                configManager,
                cache,
                metrics,
                validator
            )
        }
    }
    
    // Timeout manager para timeouts adaptativos
    private val timeoutManager = IButtonTimeoutManager(context)
    
    // Estados del repositorio
    private val _isReading = MutableStateFlow(false)
    /**
     * Read-only view of the reading flag. The flag is claimed by the compareAndSet at the start of
     * readIButtons and set back to false in that loop's finally block.
     */
    override val isReading: StateFlow<Boolean> = _isReading.asStateFlow()
    
    /**
     * Each pair holds the raw ROM bytes and the string from IButtonFormatter. Only IDs that passed
     * validation are kept. The whole list is replaced on success and emptied on every failure path
     * of a read, on closeConnection and on a no-device read.
     */
    private val _detectedDevices = MutableStateFlow<List<Pair<ByteArray, String>>>(emptyList())
    override val detectedDevices: StateFlow<List<Pair<ByteArray, String>>> = _detectedDevices.asStateFlow()
    
    /**
     * Plain string state. The values used here are DISCONNECTED, CONNECTING, CONNECTED,
     * PERMISSION_REQUIRED, REFRESHING and ERROR, so collectors must compare exact spellings.
     */
    private val _connectionState = MutableStateFlow("DISCONNECTED")
    override val connectionState: StateFlow<String> = _connectionState.asStateFlow()
    
    /**
     * Null means no pending error. It is reset at the start of every read attempt and by
     * clearError, and is never cleared by a successful refresh.
     */
    private val _lastError = MutableStateFlow<String?>(null)
    override val lastError: StateFlow<String?> = _lastError.asStateFlow()
    
    /**
     * Set true only after initializeUsbManager returns. That method catches its own exceptions, so
     * a USB failure still leaves the repository initialized, with state ERROR.
     */
    private var isInitialized = false
    
    init {
        IButtonLogger.info(TAG, "IButtonRepository v3.0 inicializado con optimizaciones")
    }
    
    /**
     * Inicializa el repositorio y todos sus componentes
     */
    override suspend fun initialize() {
        // Repeat calls return here without running detection again, so hasUsbDevice can call
        // initialize every time it runs.
        if (isInitialized) {
            IButtonLogger.info(TAG, "Repositorio ya inicializado, omitiendo inicialización")
            return
        }
        
        try {
            IButtonLogger.info(TAG, "Inicializando IButtonRepository")
            
            // 1. Limpiar caché antigua si está deshabilitada
            if (!configManager.cacheEnabled.value) {
                // When caching is on, existing entries are kept across initialization; they are
                // only dropped when the cache is disabled.
                cache.clearCache()
            }
            
            // 2. Inicializar manager de USB
            initializeUsbManager()
            
            // 3. Marcar como inicializado
            isInitialized = true
            
            IButtonLogger.info(TAG, "IButtonRepository inicializado correctamente")
            
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error al inicializar IButtonRepository", e)
            // Resetting the flag lets the next initialize call run the full sequence again.
            isInitialized = false
            _lastError.value = "Error de inicialización: ${e.message}"
        }
    }
    
    /**
     * Inicializa el manager de USB
     */
    private suspend fun initializeUsbManager() {
        try {
            // Each call counts as one attempt, but success is only recorded when a device is
            // detected, whether or not it has permission. No failure is recorded when no device is
            // found.
            metrics.recordUsbConnectionAttempt()
            val startTime = System.currentTimeMillis()
            
            usbDeviceManager.initialize()
            
            // Verificar dispositivos conectados
            usbDeviceManager.findConnectedDs2490()
            
            // Actualizar estado
            val device = usbDeviceManager.getAutoDetectedDevice()
            if (device != null) {
                // With a device, permission decides between CONNECTED and PERMISSION_REQUIRED.
                // Without a device the state becomes DISCONNECTED.
                _connectionState.value = if (usbDeviceManager.hasPermission(device)) {
                    "CONNECTED"
                } else {
                    "PERMISSION_REQUIRED"
                }
                
                val duration = System.currentTimeMillis() - startTime
                metrics.recordUsbConnectionSuccess(duration)
            } else {
                _connectionState.value = "DISCONNECTED"
            }
            
            IButtonLogger.info(TAG, "USB Manager inicializado - Estado: ${_connectionState.value}")
            
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error al inicializar USB Manager", e)
            // Errors from init, detection or the permission check all end here as state ERROR plus
            // a message. They are not rethrown to initialize.
            _connectionState.value = "ERROR"
            _lastError.value = "Error al inicializar USB: ${e.message}"
        }
    }
    
    /**
     * Lee iButtons del dispositivo USB
     */
    override suspend fun readIButtons() {
        // All reading runs on the IO dispatcher, so the blocking USB calls inside the search do
        // not block the caller's thread.
        withContext(Dispatchers.IO) {
            // Log de trazabilidad para identificar quién inició la lectura de iButton
            android.util.Log.d("com.cysarix.socanextapp-iButton", "🔍 INICIANDO LECTURA DE IBUTTON - Llamada desde: ${Thread.currentThread().stackTrace[3].className}.${Thread.currentThread().stackTrace[3].methodName}")
            
            // An atomic claim of the flag. A second caller that arrives during a read returns at
            // once, without waiting and without touching the other flows.
            if (!_isReading.compareAndSet(false, true)) {
                IButtonLogger.warning(TAG, "Ya hay una lectura en progreso")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "⚠️ LECTURA CANCELADA - Ya hay una lectura en progreso")
                return@withContext
            }
            
            // For example, with auto-retry off the loop runs once; with auto-retry on and
            // getMaxRetryAttempts() returning 3, it runs up to three times. Every exit path either
            // returns or continues.
            val maxAttempts = if (configManager.autoRetryEnabled.value) {
                configManager.getMaxRetryAttempts()
            } else {
                1
            }
            
            var attempt = 0
            
            while (attempt < maxAttempts) {
                attempt++
                
                try {
                    metrics.recordReadAttempt()
                    IButtonLogger.info(TAG, "Iniciando lectura de iButtons (intento $attempt/$maxAttempts)")
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "📖 EJECUTANDO LECTURA DE IBUTTON - Intento $attempt/$maxAttempts")
                    
                    val startTime = System.currentTimeMillis()
                    
                    // The finally block of the previous attempt set the flag to false, so it is
                    // set again here for each retry.
                    _isReading.value = true
                    _lastError.value = null
                    _connectionState.value = "CONNECTING"
                    
                    // 1. Verificar que hay dispositivo conectado
                    val device = usbDeviceManager.getAutoDetectedDevice()
                    // No device clears the list and retries after the configured delay. Only the
                    // last attempt records a failed read.
                    if (device == null) {
                        _connectionState.value = "DISCONNECTED"
                        _lastError.value = "No se encontró dispositivo DS2490 conectado"
                        _detectedDevices.value = emptyList()
                        
                        // Si no hay dispositivo, pero tenemos más intentos, reintentar
                        if (attempt < maxAttempts) {
                            IButtonLogger.warning(TAG, "Intento $attempt fallido, reintentando...")
                            delay(configManager.getRetryDelayMs())
                            continue
                        }
                        
                        metrics.recordFailedRead()
                        return@withContext
                    }
                    
                    // 2. Verificar permisos USB
                    if (!usbDeviceManager.hasPermission(device)) {
                        // A missing permission returns at once, even when attempts remain, and
                        // leaves the state PERMISSION_REQUIRED for the caller to act on.
                        _connectionState.value = "PERMISSION_REQUIRED"
                        _lastError.value = "Se requieren permisos USB para el dispositivo"
                        _detectedDevices.value = emptyList()
                        metrics.recordFailedRead()
                        return@withContext
                    }
                    
                    // 3. Obtener timeouts adaptativos
                    val timeouts = timeoutManager.getAdaptiveTimeouts()
                    // The timeouts come from IButtonTimeoutManager on each attempt, so they can
                    // differ between retries.
                    IButtonLogger.debugRepository("Usando timeouts adaptativos: USB=${timeouts.usbTimeout}ms, Search=${timeouts.searchTimeout}ms, OneWire=${timeouts.onewireTimeout}ms")
                    
                    // 4. Buscar dispositivos iButton con timeouts adaptativos
                    val searchStartTime = System.currentTimeMillis()
                    // The search reports success or failure as a Result and does not throw.
                    // Exceptions that are thrown anyway fall to the catch below.
                    val searchResult = usbDeviceManager.searchIButtons(
                        device,
                        timeouts
                    )
                    val searchEndTime = System.currentTimeMillis()
                    val searchDuration = searchEndTime - searchStartTime
                    // The search duration and outcome are recorded on every attempt, including
                    // failed ones that will be retried.
                    metrics.recordSearchOperation(searchDuration, searchResult.isSuccess)
                    
                    if (searchResult.isFailure) {
                        val error = searchResult.exceptionOrNull()
                        _connectionState.value = "ERROR"
                        // The fallback text is used when the failure carries no exception or the
                        // exception has no message.
                        val message = error?.message ?: "Error desconocido en la comunicación"
                        _lastError.value = message
                        _detectedDevices.value = emptyList()
                        IButtonLogger.error(TAG, "Error en búsqueda de iButtons", error)
                        
                        // Log de error de lectura de iButton
                        android.util.Log.d("com.cysarix.socanextapp-iButton", "❌ ERROR EN LECTURA - $message")
                        
                        // Si es un error y tenemos más intentos, reintentar
                        if (attempt < maxAttempts) {
                            IButtonLogger.warning(TAG, "Intento $attempt fallido, reintentando...")
                            android.util.Log.d("com.cysarix.socanextapp-iButton", "🔄 REINTENTANDO LECTURA - Intento $attempt fallido")
                            delay(configManager.getRetryDelayMs())
                            continue
                        }
                        
                        metrics.recordFailedRead()
                        return@withContext
                    }
                    
                    // A successful Result holding null is treated the same as an empty search.
                    val romIds = searchResult.getOrNull() ?: emptyList()
                    val duration = System.currentTimeMillis() - startTime
                    
                    IButtonLogger.info(TAG, "Búsqueda completada en ${duration}ms")
                    // The read is counted as successful before validation, so it counts even when
                    // the search finds nothing or every ID fails validation.
                    metrics.recordSuccessfulRead(duration)
                    
                    // 5. Si no se encontraron dispositivos
                    if (romIds.isEmpty()) {
                        // An empty search ends as CONNECTED with no error message, so the UI only
                        // sees an empty list.
                        _detectedDevices.value = emptyList()
                        _connectionState.value = "CONNECTED"
                        // No mostrar el mensaje de "No se encontraron iButtons"
                        return@withContext
                    }
                    
                    // 6. Validar y formatear ROM IDs
                    val validatedDevices = mutableListOf<Pair<ByteArray, String>>()
                    
                    // Invalid IDs are logged and dropped. For example, if three IDs are found and
                    // one fails validateRomId, the published list has two pairs.
                    romIds.forEach { romId ->
                        // Validar ROM ID
                        val validationResult = validator.validateRomId(romId)
                        
                        if (validationResult.isValid) {
                            val formattedRomId = IButtonFormatter.formatRomId(romId)
                            validatedDevices.add(Pair(romId, formattedRomId))
                            
                            // Agregar al caché si está habilitado
                            if (configManager.cacheEnabled.value) {
                                // The cache timestamp is taken at validation time, not at search
                                // time, so it also includes the time spent on validation.
                                val iButtonDevice = IButtonDevice(
                                    romId = romId,
                                    formattedRomId = formattedRomId,
                                    isValid = true,
                                    timestamp = System.currentTimeMillis()
                                )
                                cache.putDevice(iButtonDevice)
                            }
                        } else {
                            IButtonLogger.warning(TAG, "Dispositivo inválido detectado: ${validationResult.errors}")
                        }
                    }
                    
                    // 7. Publicar resultados
                    _detectedDevices.value = validatedDevices
                    // CONNECTED is set after the list is published, so a collector that reacts to
                    // the state already finds the new devices.
                    _connectionState.value = "CONNECTED"
                    
                    IButtonLogger.info(TAG, "Lectura exitosa: ${validatedDevices.size} dispositivos válidos")
                    // Log de éxito en lectura de iButton
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "✅ LECTURA EXITOSA - ${validatedDevices.size} dispositivos válidos encontrados")
                    return@withContext
                    
                } catch (e: Exception) {
                    // This also catches exceptions from the validator, the cache or the timeout
                    // manager, and retries them like a search failure.
                    _connectionState.value = "ERROR"
                    _lastError.value = "Error inesperado: ${e.message}"
                    _detectedDevices.value = emptyList()
                    IButtonLogger.error(TAG, "Error inesperado en readIButtons", e)
                    
                    // Log de error inesperado en lectura de iButton
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "💥 ERROR INESPERADO EN LECTURA - ${e.message}")
                    
                    // Si tenemos más intentos, reintentar
                    if (attempt < maxAttempts) {
                        IButtonLogger.warning(TAG, "Intento $attempt fallido, reintentando...")
                        android.util.Log.d("com.cysarix.socanextapp-iButton", "🔄 REINTENTANDO LECTURA - Error inesperado en intento $attempt")
                        delay(configManager.getRetryDelayMs())
                        continue
                    }
                    
                    metrics.recordFailedRead()
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "🚫 LECTURA FALLIDA - Máximo de intentos alcanzado")
                    return@withContext
                } finally {
                    // Runs after every attempt, including those that continue to a retry, and not
                    // only when the loop ends.
                    _isReading.value = false
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "🏁 FINALIZANDO LECTURA DE IBUTTON - Estado de lectura: false")
                }
            }
        }
    }
    
    /**
     * Solicita permisos USB al usuario
     */
    override suspend fun requestUsbPermission(): Boolean {
        // Returns false when there is no device, when permission is denied or on any exception.
        // Only a grant returns true.
        return withContext(Dispatchers.IO) {
            try {
                IButtonLogger.info(TAG, "Solicitando permisos USB")
                
                metrics.recordUsbConnectionAttempt()
                
                // It uses the device from the last detection and does not search again.
                val device = usbDeviceManager.getAutoDetectedDevice()
                    ?: run {
                        IButtonLogger.warning(TAG, "No hay dispositivo para solicitar permisos")
                        return@withContext false
                    }
                
                val hasPermission = usbDeviceManager.requestPermission(device)
                
                if (!hasPermission) {
                    IButtonLogger.warning(TAG, "Permisos USB denegados")
                    return@withContext false
                }
                
                // Success is recorded with a zero duration because no start time is taken in this
                // method.
                metrics.recordUsbConnectionSuccess(0)
                IButtonLogger.info(TAG, "Permisos USB concedidos")
                return@withContext true
                
            } catch (e: Exception) {
                IButtonLogger.error(TAG, "Error al solicitar permisos USB", e)
                return@withContext false
            }
        }
    }
    
    /**
     * Verifica si hay un dispositivo USB conectado
     */
    override suspend fun hasUsbDevice(): Boolean {
        // Instances made by createInstance are not initialised by anyone else; without
        // initialize() there is no permission PendingIntent nor receiver.
        initialize()
        // The search runs again on each call, so the answer reflects the current bus and not the
        // result cached at initialization.
        usbDeviceManager.findConnectedDs2490()
        return usbDeviceManager.getAutoDetectedDevice() != null
    }
    
    /**
     * Verifica si tiene permisos USB
     */
    override suspend fun hasUsbPermission(): Boolean {
        // Asegurarse de que se busquen dispositivos para obtener el dispositivo autodetectado actual.
        usbDeviceManager.findConnectedDs2490()
        // Breve espera de 100 ms tras la búsqueda
        delay(100)
        // The device is read after the search and the 100 ms wait. A null device counts as no
        // permission.
        val device = usbDeviceManager.getAutoDetectedDevice()
        val hasPermission = device != null && usbDeviceManager.hasPermission(device)
        
        IButtonLogger.info(TAG, "=== VERIFICACIÓN PERMISOS USB ===")
        IButtonLogger.info(TAG, "Dispositivo encontrado: ${device?.deviceName ?: "null"}")
        IButtonLogger.info(TAG, "Tiene permisos: $hasPermission")
        IButtonLogger.info(TAG, "=== FIN VERIFICACIÓN PERMISOS ===")
        
        return hasPermission
    }
    
    /**
     * Limpia el último error
     */
    override suspend fun clearError() {
        // Only the error is cleared. The connection state stays as it was, for example ERROR.
        IButtonLogger.info(TAG, "Limpiando último error")
        _lastError.value = null
    }
    
    /**
     * Cierra la conexión USB
     */
    override suspend fun closeConnection() {
        // The state and the list are reset only if closing succeeds. If closing throws, both stay
        // as they were and lastError is not set.
        withContext(Dispatchers.IO) {
            try {
                IButtonLogger.info(TAG, "Cerrando conexión USB")
                
                usbDeviceManager.closeConnection()
                
                _connectionState.value = "DISCONNECTED"
                _detectedDevices.value = emptyList()
                
                IButtonLogger.info(TAG, "Conexión USB cerrada")
                
            } catch (e: Exception) {
                IButtonLogger.error(TAG, "Error al cerrar conexión USB", e)
            }
        }
    }
    
    /**
     * Limpia todos los recursos del repositorio
     */
    override suspend fun cleanup() {
        // Unlike initialize, which clears the cache when it is disabled, this clears it only when
        // it is enabled. isInitialized is not reset, so a later initialize call returns early.
        IButtonLogger.info(TAG, "Limpiando recursos del repositorio")
        
        // Limpiar caché
        if (configManager.cacheEnabled.value) {
            cache.clearCache()
        }
        
        // Generar reporte final de métricas
        val finalReport = metrics.generateReport()
        IButtonLogger.info(TAG, "Reporte final de métricas: $finalReport")
        
        // Liberar recursos USB
        usbDeviceManager.release()
        
        IButtonLogger.info(TAG, "Recursos limpiados")
    }
    
    /**
     * Refresca la conexión USB
     * Solo verifica el estado de conexión sin leer iButtons automáticamente
     */
    override suspend fun refreshUsbConnection() {
        // Updates the connection state only. The device list and the reading flag are left alone,
        // and no search is started.
        withContext(Dispatchers.IO) {
            try {
                android.util.Log.d("com.cysarix.socanextapp-iButton", "🔄 REPOSITORY - refreshUsbConnection() iniciado - SOLO ACTUALIZA ESTADO, NO LEE IBUTTONS")
                IButtonLogger.info(TAG, "=== REFRESCANDO CONEXIÓN USB (OPTIMIZADO) ===")
                IButtonLogger.info(TAG, "Estado actual: ${_connectionState.value}")
                
                // Solo actualizar el estado si no estamos en proceso de conexión
                if (_connectionState.value != "CONNECTING" && _connectionState.value != "REFRESHING") {
                    // An in-progress CONNECTING set by a read is not overwritten by REFRESHING.
                    // The final assignment below still replaces it once the refresh finishes.
                    _connectionState.value = "REFRESHING"
                }
                
                // Refrescar detección USB sin leer iButtons
                usbDeviceManager.refreshConnection()
                
                // Verificar estado del dispositivo después del refresh
                val device = usbDeviceManager.getAutoDetectedDevice()
                val hasDevice = device != null
                IButtonLogger.info(TAG, "Dispositivo encontrado: $hasDevice")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "📊 REPOSITORY - Estado después de refresh: dispositivo=$hasDevice")
                
                // Uses the same device-and-permission mapping as initializeUsbManager, so both
                // paths report the same state for the same hardware.
                val newConnectionState = if (device != null) {
                    val hasPermission = usbDeviceManager.hasPermission(device)
                    IButtonLogger.info(TAG, "Tiene permisos: $hasPermission")
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "📊 REPOSITORY - Permisos: $hasPermission")
                    
                    if (hasPermission) {
                        "CONNECTED"
                    } else {
                        "PERMISSION_REQUIRED"
                    }
                } else {
                    "DISCONNECTED"
                }
                
                _connectionState.value = newConnectionState
                IButtonLogger.info(TAG, "Nuevo estado: $newConnectionState")
                IButtonLogger.info(TAG, "=== FIN REFRESCO CONEXIÓN OPTIMIZADO ===")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "✅ REPOSITORY - refreshUsbConnection() completado - NO se ejecutó readIButtons()")
                
            } catch (e: Exception) {
                // Unlike closeConnection, a failure here updates both the state and lastError.
                _connectionState.value = "ERROR"
                _lastError.value = "Error al refrescar conexión: ${e.message}"
                IButtonLogger.error(TAG, "Error al refrescar conexión USB", e)
                android.util.Log.e("com.cysarix.socanextapp-iButton", "❌ REPOSITORY - Error en refreshUsbConnection(): ${e.message}")
            }
        }
    }
    
    /**
     * Verifica si el dispositivo está listo para leer iButtons
     */
    fun isDeviceReadyForReading(): Boolean {
        // Does not suspend or search again. It reflects whatever device the manager detected last.
        val device = usbDeviceManager.getAutoDetectedDevice()
        return device != null && usbDeviceManager.hasPermission(device)
    }
    
    /**
     * Obtiene estadísticas del caché
     */
    suspend fun getCacheStats(): String {
        // When the cache is disabled this reports that and does not read the cache, even if it
        // still holds entries.
        return if (configManager.cacheEnabled.value) {
            val stats = cache.getCacheStats()
            "Total: ${stats.totalDevices}, Válidos: ${stats.validDevices}, Expirados: ${stats.expiredDevices}"
        } else {
            "Caché deshabilitado"
        }
    }
    
    /**
     * Obtiene métricas de rendimiento
     */
    suspend fun getPerformanceMetrics(): String {
        // Returns the same report format that cleanup logs.
        return metrics.generateReport()
    }
    
    /**
     * Limpia el caché
     */
    fun clearCache() {
        if (configManager.cacheEnabled.value) {
            // Starts the clear in a new coroutine and returns before it finishes, so a read right
            // after this call may still see old entries.
            CoroutineScope(Dispatchers.IO).launch {
                cache.clearCache()
                IButtonLogger.info(TAG, "Caché limpiado")
            }
        }
    }
}
