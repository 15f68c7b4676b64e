/*
 * Detects a DS2490 USB adapter by vendor and product id, gets the user's permission for it, and
 * reads iButton ROM ids through IButtonReaderManager, publishing progress through three
 * StateFlows. initialize() must run first: it builds the permission PendingIntent, registers the
 * permission and attach/detach receivers, wires the recovery and connection-manager listeners,
 * then scans for an adapter. A permission request suspends a coroutine whose continuation is
 * parked in permissionContinuation, and the permission receiver or a 30-second timeout resumes it.
 * Detach of the current device and exceptions thrown during searchIButtons go to
 * IButtonConnectionRecovery when auto-reconnect is on and the manager is initialized. release()
 * stops the connection manager, unregisters the receivers, closes the reader and resets state, and
 * a later initialize() can start it again.
 */
package com.cysarix.socanextapp.ibutton.hardware

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.widget.Toast
import com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager
import com.cysarix.socanextapp.ibutton.manager.IButtonConnectionRecovery
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import com.cysarix.socanextapp.ibutton.utils.IButtonMetrics
import com.cysarix.socanextapp.ibutton.utils.IButtonTimeoutManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestor de dispositivos USB para comunicación con dispositivos iButton DS2490
 * Proporciona funcionalidades de detección, permisos y comunicación con dispositivos USB
 */
class UsbDeviceManager(
    private val context: Context,
    private val logger: IButtonLogger = IButtonLogger,
    private val metrics: IButtonMetrics = IButtonMetrics()
) : UsbDeviceManagerInterface {
    /**
     * Fetched once at construction. Every device list query and permission check in this class
     * goes through this instance.
     */
    private val usbManager: UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    
    // StateFlow para el estado de conexión
    private val _connectionState = MutableStateFlow("DISCONNECTED")
    /**
     * The states written in this class are the plain strings DISCONNECTED, CONNECTING,
     * PERMISSION_REQUIRED, CONNECTED, ERROR, RECONNECTING and FAILED. Observers must compare
     * against these exact texts. Writes come from broadcast receivers, detached IO coroutines and
     * listener callbacks.
     */
    override val connectionState: StateFlow<String> = _connectionState.asStateFlow()
    
    // StateFlow para indicar si está conectado
    private val _isConnected = MutableStateFlow(false)
    /**
     * Most writes to connectionState also set this flag. The CONNECTING and PERMISSION_REQUIRED
     * transitions in handleDeviceAttached, requestPermission and searchIButtons leave it at its
     * previous value.
     */
    override val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()
    
    // StateFlow para el último error
    private val _lastError = MutableStateFlow<String?>(null)
    /**
     * Cleared to null on a permission grant, a successful search, a successful recovery and a
     * CONNECTED report from the connection manager. Set to a message on denial, search errors and
     * recovery failures.
     */
    override val lastError: StateFlow<String?> = _lastError.asStateFlow()
    
    /**
     * The DS2490 chosen by the last scan, permission grant or attach intent. It can hold a device
     * that has no permission yet. It is cleared when a scan finds no adapter, when that device
     * detaches, or on release. hasUsbPermission and requestUsbPermission act only on this device.
     */
    private var currentDevice: UsbDevice? = null
    /**
     * Built by createPermissionIntent during initialize. While it is null, requestPermission
     * resumes with false without asking the system.
     */
    private var permissionIntent: PendingIntent? = null
    /**
     * Kept so unregisterReceivers can remove the same instances that were registered. The fields
     * are never cleared after unregistering.
     */
    private var usbPermissionReceiver: BroadcastReceiver? = null
    private var usbAttachDetachReceiver: BroadcastReceiver? = null
    /**
     * Holds at most one pending permission wait. A new request resumes the older one with false
     * before replacing it, and handlePermissionResponse resumes it and clears it.
     */
    internal var permissionContinuation: Continuation<Boolean>? = null
    /**
     * Consulted only by findConnectedDs2490. The request launched there resets it in a finally
     * block, so repeated scans do not stack permission dialogs.
     */
    private var isRequestingPermission = false  // Flag para evitar múltiples solicitudes simultáneas
    /**
     * Gates the initialize throttle, the receiver reset on re-initialize, failure recovery,
     * auto-reconnect toggling, forceReconnect and getConnectionStats. release() sets it back to
     * false.
     */
    private var isInitialized = false
    /**
     * release() never resets this flag, so the listeners are added once for the object's lifetime
     * even across release and re-initialize.
     */
    private var recoveryListenersAdded = false
    /**
     * Wall-clock millis of the last initialize that passed the throttle.
     */
    private var lastInitializationTime = 0L
    /**
     * A single reader shared by every search. searchIButtons reconfigures it with the chosen
     * device each time.
     */
    private val iButtonReaderManager = IButtonReaderManager()
    
    // Configuración de reconexión y recuperación
    private var autoReconnectEnabled = true
    /**
     * Built on first access and given this manager. release() calls stop() through
     * cleanupConnectionManagers, so a release creates the instance if nothing touched it before.
     */
    private val connectionManager: IButtonConnectionManager by lazy {
        IButtonConnectionManager(this, logger, metrics)
    }
    /**
     * First touched by setupRecoveryListeners during initialize, and later used by
     * handleConnectionFailure and getConnectionStats.
     */
    private val connectionRecovery: IButtonConnectionRecovery by lazy {
        IButtonConnectionRecovery(this, logger, metrics)
    }
    
    // Throttling para inicialización (5 segundos)
    private val initializationThrottleMs = 5000L

    companion object {
        /**
         * Tag passed to every logger call in this class.
         */
        private const val TAG = "com.cysarix.socanextapp-iButton"
        /**
         * isDs2490Device needs both of these ids to match.
         */
        private const val DS2490_VENDOR_ID = 1274
        private const val DS2490_PRODUCT_ID = 9360
        /**
         * This is the action of the permission PendingIntent and the only action the permission
         * receiver filters on. createPermissionIntent limits the intent to this app's package.
         */
        private const val ACTION_USB_PERMISSION = "com.cysarix.socanextapp.USB_PERMISSION"
    }

    /**
     * Inicializa el manager USB y registra los receptores de broadcast
     */
    override suspend fun initialize() {
        // Wall-clock time. It is compared against lastInitializationTime for the 5-second
        // throttle.
        val currentTime = System.currentTimeMillis()
        
        // Evitar inicializaciones demasiado frecuentes con throttling (5 segundos)
        if (isInitialized && (currentTime - lastInitializationTime) < initializationThrottleMs) {
            logger.info(TAG, "Inicialización throttled - Muy pronto desde la última (${currentTime - lastInitializationTime}ms)")
            return
        }
        
        logger.info(TAG, "=== INICIANDO UsbDeviceManager ===")
        logger.info(TAG, "Versión Android: ${Build.VERSION.SDK_INT}")
        logger.info(TAG, "Contexto: ${context.javaClass.simpleName}")
        
        try {
            // A re-initialize unregisters the old receivers here, and initializeReceivers
            // unregisters again before registering new ones. That second pass hits the
            // already-removed instances and ends in the IllegalArgumentException branch, which
            // only logs.
            if (isInitialized) {
                logger.info(TAG, "UsbDeviceManager ya inicializado - Limpiando receivers antes de reinicializar")
                unregisterReceivers()
            }
            
            // The order matters. The PendingIntent must exist before findConnectedDs2490 can start
            // a permission request. The receivers must be registered before that request so the
            // grant broadcast is caught. The timestamp is taken before these steps, but the
            // throttle reads it only once isInitialized is true.
            lastInitializationTime = currentTime
            
            // Crear PendingIntent para solicitar permisos USB
            createPermissionIntent()
            logger.info(TAG, "PendingIntent creado para permisos USB")
            
            // Inicialización receptores de broadcast
            initializeReceivers()
            logger.info(TAG, "Receptores de broadcast registrados")
            
            // Configurar listeners de recuperación
            setupRecoveryListeners()
            
            // Buscar dispositivos conectados
            findConnectedDs2490()
            
            // Set only after the scan completes. If any earlier step throws, this is never
            // reached, and the catch keeps the flag false and rethrows to the caller.
            isInitialized = true
            logger.info(TAG, "UsbDeviceManager inicializado correctamente")
        } catch (e: Exception) {
            logger.error(TAG, "Error al inicializar UsbDeviceManager: ${e.message}")
            isInitialized = false
            throw e
        }
    }
    
    /**
     * Verifica si hay dispositivos USB conectados
     */
    override suspend fun hasUsbDevice(): Boolean = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO. It reads the live device list, logs every device, and reports
        // whether any of them matches the DS2490 ids. It does not touch currentDevice or the
        // StateFlows.
        logger.info(TAG, "=== VERIFICANDO DISPOSITIVOS USB ===")
        val deviceList = usbManager.deviceList
        logger.info(TAG, "Dispositivos USB encontrados: ${deviceList?.size ?: 0}")
        
        // Found by a second pass over the same list. return@forEach only ends the current lambda
        // call, so iteration continues, but the flag stays true once set.
        var foundDs2490 = false
        deviceList?.values?.forEach { device: android.hardware.usb.UsbDevice ->
            logger.info(TAG, "Dispositivo: ${device.deviceName}")
            logger.info(TAG, "  - Vendor ID: ${device.vendorId} (0x${device.vendorId.toString(16).uppercase()})")
            logger.info(TAG, "  - Product ID: ${device.productId} (0x${device.productId.toString(16).uppercase()})")
            logger.info(TAG, "  - Manufacturer: ${device.manufacturerName ?: "N/A"}")
            logger.info(TAG, "  - Product: ${device.productName ?: "N/A"}")
            logger.info(TAG, "  - Es DS2490: ${isDs2490Device(device)}")
        }
        
        deviceList?.values?.forEach { device: android.hardware.usb.UsbDevice ->
            if (isDs2490Device(device)) {
                foundDs2490 = true
                return@forEach
            }
        }
        
        logger.info(TAG, "Resultado: DS2490 encontrado = $foundDs2490")
        logger.info(TAG, "=== FIN VERIFICACIÓN DISPOSITIVOS ===")
        foundDs2490
    }
    
    /**
     * Verifica si la aplicación tiene permisos USB
     */
    override suspend fun hasUsbPermission(): Boolean = withContext(Dispatchers.IO) {
        logger.info(TAG, "=== VERIFICANDO PERMISOS USB ===")
        // Reads currentDevice into a local so the null check and the permission query use the same
        // device.
        val device = currentDevice
        if (device != null) {
            // A direct query to UsbManager that never shows a dialog.
            val hasPermission = usbManager.hasPermission(device)
            logger.info(TAG, "Dispositivo actual: ${device.deviceName}")
            logger.info(TAG, "Tiene permiso: $hasPermission")
            hasPermission
        } else {
            logger.warning(TAG, "No hay dispositivo actual para verificar permisos")
            false
        }
    }
    
    /**
     * Solicita permisos USB para el dispositivo detectado
     */
    override suspend fun requestUsbPermission(): Boolean = withContext(Dispatchers.IO) {
        logger.info(TAG, "=== SOLICITANDO PERMISO USB ===")
        // Without a prior scan or attach that set currentDevice, this returns false without asking
        // the user.
        val device = currentDevice
        if (device == null) {
            logger.warning(TAG, "No hay dispositivo actual para solicitar permiso")
            return@withContext false
        }
        
        logger.info(TAG, "Solicitando permiso para: ${device.deviceName}")
        // This call can suspend for up to 30 seconds while the system dialog is open.
        val result = requestPermission(device)
        logger.info(TAG, "Resultado solicitud: $result")
        result
    }
    
    /**
     * Refresca la conexión con los dispositivos USB
     */
    override suspend fun refreshConnection() = withContext(Dispatchers.IO) {
        // Rescans on the IO dispatcher. It can replace or clear currentDevice and can start a
        // detached permission request, so the state logged next may still change later.
        logger.info(TAG, "=== REFRESCANDO CONEXIÓN USB ===")
        logger.info(TAG, "Estado actual: ${_connectionState.value}")
        logger.info(TAG, "Conectado: ${_isConnected.value}")
        
        // Buscar dispositivos nuevamente
        findConnectedDs2490()
        
        // Informar estado actual
        logger.info(TAG, "Nuevo estado: ${_connectionState.value}")
        logger.info(TAG, "=== FIN REFRESCO CONEXIÓN ===")
    }
    
    /**
     * Limpia recursos y libera la conexión
     */
    override suspend fun cleanup() = withContext(Dispatchers.IO) {
        // Delegates to release(), which closes the reader in a coroutine of its own. This call can
        // therefore return before that close has finished.
        release()
    }
    
    /**
     * Cierra la conexión actual
     */
    override suspend fun closeConnection() = withContext(Dispatchers.IO) {
        // Closes only the reader and resets the two state flows. currentDevice and the receivers
        // stay as they are, so a later searchIButtons can reopen the connection without
        // re-initializing.
        logger.info(TAG, "=== CERRANDO CONEXIÓN USB ===")
        logger.info(TAG, "Estado antes del cierre: ${_connectionState.value}")
        
        // Cerrar conexión en el reader manager
        iButtonReaderManager.closeConnection()
        
        // Actualizar estado
        _connectionState.value = "DISCONNECTED"
        _isConnected.value = false
        
        logger.info(TAG, "Conexión cerrada exitosamente")
        logger.info(TAG, "=== CONEXIÓN USB CERRADA ===")
    }
    
    /**
     * Crea el PendingIntent para permisos USB
     */
    private fun createPermissionIntent() {
        // setPackage makes the broadcast explicit to this app, so only its own receivers get the
        // permission result.
        val intent = Intent(ACTION_USB_PERMISSION).apply {
            setPackage(context.packageName)
        }
        
        // Android S and later require a mutability flag on every PendingIntent; it must be mutable
        // so the system can add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED. UPDATE_CURRENT
        // reuses the one intent for request code 0 across re-initializations.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            // Below Android S no mutability flag is passed. PendingIntents were mutable by default
            // there, so the system can still attach the result extras.
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT means each initialize yields the same
        // PendingIntent identity with refreshed extras.
        permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags)
    }
    
    /**
     * Inicializa los receptores de broadcast
     */
    private fun initializeReceivers() {
        // Desregistrar receptores existentes si los hay
        unregisterReceivers()
        
        // Receptor para permisos USB
        usbPermissionReceiver = object : BroadcastReceiver() {
            // Reacts only to this app's permission action, which is the action its filter
            // registers.
            override fun onReceive(context: Context, intent: Intent) {
                if (ACTION_USB_PERMISSION == intent.action) {
                    handlePermissionResponse(intent)
                }
            }
        }
        
        // Receptor para conexión/desconexión de dispositivos USB
        usbAttachDetachReceiver = object : BroadcastReceiver() {
            // Any action other than the two USB attach and detach actions is ignored.
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                        handleDeviceAttached(intent)
                    }
                    UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                        handleDeviceDetached(intent)
                    }
                }
            }
        }
        
        // Registrar receptores con API apropiada
        registerReceivers()
    }
    
    /**
     * Registra los receptores con compatibilidad de versiones
     */
    private fun registerReceivers() {
        // Two filters are used so permission results and attach/detach events reach separate
        // receivers.
        val permissionFilter = IntentFilter(ACTION_USB_PERMISSION)
        val attachDetachFilter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        
        // On Android 13 and later the flag-taking overload marks both receivers as not exported to
        // other apps. Older versions use the two-argument overload, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+: registrar como no exportados
            context.registerReceiver(usbPermissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED)
            context.registerReceiver(usbAttachDetachReceiver, attachDetachFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Versiones anteriores
            context.registerReceiver(usbPermissionReceiver, permissionFilter)
            context.registerReceiver(usbAttachDetachReceiver, attachDetachFilter)
        }
    }
    
    /**
     * Desregistra todos los receptores
     */
    private fun unregisterReceivers() {
        // Unregisters whichever receivers exist. The fields keep their references afterwards, so a
        // second call raises IllegalArgumentException, which is logged as info rather than error.
        try {
            usbPermissionReceiver?.let { receiver ->
                context.unregisterReceiver(receiver)
                logger.info(TAG, "✓ Receptor de permisos desregistrado")
            }
            
            usbAttachDetachReceiver?.let { receiver ->
                context.unregisterReceiver(receiver)
                logger.info(TAG, "✓ Receptor de conexión/desconexión desregistrado")
            }
            
        } catch (e: IllegalArgumentException) {
            // Los receivers no estaban registrados o ya fueron desregistrados
            logger.info(TAG, "Receivers ya desregistrados o no registrados")
        } catch (e: Exception) {
            logger.error(TAG, "Error al desregistrar receivers: ${e.message}")
        }
    }
    
    /**
     * Maneja la respuesta de permisos USB
     */
    private fun handlePermissionResponse(intent: Intent) {
        // Locks on the manager while the state flows are updated and the pending continuation is
        // resumed and cleared.
        synchronized(this) {
            logger.info(TAG, "=== RESPUESTA PERMISO USB ===")
            val device = extractUsbDevice(intent)
            // Defaults to false when the extra is missing, so an incomplete broadcast counts as a
            // denial.
            val hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
            
            logger.info(TAG, "Dispositivo: ${device?.deviceName ?: "null"}")
            logger.info(TAG, "Permiso concedido: $hasPermission")
            
            // Both conditions are needed, so a grant that carries no device extra takes the denial
            // branch.
            if (hasPermission && device != null) {
                logger.info(TAG, "✓ Permiso concedido para dispositivo: ${device.deviceName}")
                // The device from the broadcast replaces currentDevice.
                currentDevice = device
                _connectionState.value = "CONNECTED"
                _isConnected.value = true
                _lastError.value = null
                logger.info(TAG, "Estado actualizado a CONNECTED")
                // onReceive of a receiver registered without a handler runs on the main thread, so
                // the Toast can be shown directly.
                Toast.makeText(context, "✓ Permiso USB concedido - Dispositivo iButton conectado", Toast.LENGTH_LONG).show()
            } else {
                logger.warning(TAG, "✗ Permiso denegado para dispositivo")
                _connectionState.value = "PERMISSION_REQUIRED"
                _isConnected.value = false
                _lastError.value = "Permiso USB denegado"
                logger.info(TAG, "Estado actualizado a PERMISSION_REQUIRED")
                Toast.makeText(context, "✗ Permiso USB denegado - No se puede acceder al dispositivo iButton", Toast.LENGTH_LONG).show()
            }
            
            // Reanudar la coroutina con el resultado del permiso
            permissionContinuation?.resume(hasPermission)
            // Cleared so a duplicate broadcast cannot resume the same continuation twice, which
            // would throw IllegalStateException.
            permissionContinuation = null
            logger.info(TAG, "=== FIN RESPUESTA PERMISO ===")
        }
    }
    
    /**
     * Maneja la conexión de un dispositivo USB
     */
    private fun handleDeviceAttached(intent: Intent) {
        logger.info(TAG, "=== DISPOSITIVO USB CONECTADO ===")
        // Shares extractUsbDevice with the other handlers, so the version-specific extraction
        // lives in one place.
        val device = extractUsbDevice(intent)
        
        if (device != null) {
            logger.info(TAG, "Dispositivo conectado: ${device.deviceName}")
            logger.info(TAG, "Vendor ID: ${device.vendorId} (0x${device.vendorId.toString(16).uppercase()})")
            logger.info(TAG, "Product ID: ${device.productId} (0x${device.productId.toString(16).uppercase()})")
            
            // Only a DS2490 moves the state to CONNECTING. currentDevice is assigned later, by
            // requestPermission when permission already exists or by the grant broadcast.
            if (isDs2490Device(device)) {
                logger.info(TAG, "✓ Es un dispositivo DS2490 - Solicitando permiso")
                _connectionState.value = "CONNECTING"
                // A fresh, unowned scope. No reference to its Job is kept anywhere in this class.
                CoroutineScope(Dispatchers.IO).launch {
                    requestPermission(device)
                }
            } else {
                logger.info(TAG, "✗ No es un dispositivo DS2490 - Ignorando")
            }
        } else {
            logger.warning(TAG, "No se pudo extraer información del dispositivo")
        }
        logger.info(TAG, "=== FIN DISPOSITIVO CONECTADO ===")
    }
    
    /**
     * Maneja la desconexión de un dispositivo USB
     */
    private fun handleDeviceDetached(intent: Intent) {
        logger.info(TAG, "=== DISPOSITIVO USB DESCONECTADO ===")
        val device = extractUsbDevice(intent)
        
        if (device != null) {
            logger.info(TAG, "Dispositivo desconectado: ${device.deviceName}")
            logger.info(TAG, "Device ID: ${device.deviceId}")
            logger.info(TAG, "Current Device ID: ${currentDevice?.deviceId ?: "null"}")

            // When currentDevice is null, the comparison never matches, so detaches are ignored
            // until a device has been recorded.
            if (currentDevice?.deviceId == device.deviceId) {
                logger.info(TAG, "✓ Es nuestro dispositivo DS2490 - Actualizando estado")
                currentDevice = null
                _connectionState.value = "DISCONNECTED"
                _isConnected.value = false
                logger.info(TAG, "Estado actualizado a DISCONNECTED")
                
                // Notificar al connection manager para reconexión
                if (autoReconnectEnabled && isInitialized) {
                    connectionManager.onDeviceDetached(device)
                    // Simular un fallo para activar el proceso de recuperación
                    val disconnectionException = Exception("Dispositivo USB desconectado: ${device.deviceName}")
                    CoroutineScope(Dispatchers.IO).launch {
                        handleConnectionFailure(disconnectionException)
                    }
                }
            } else {
                logger.info(TAG, "✗ No es nuestro dispositivo actual - Ignorando")
            }
        } else {
            logger.warning(TAG, "No se pudo extraer información del dispositivo")
        }
        logger.info(TAG, "=== FIN DISPOSITIVO DESCONECTADO ===")
    }
    
    /**
     * Extrae el dispositivo USB del intent con compatibilidad de versiones
     */
    private fun extractUsbDevice(intent: Intent): UsbDevice? {
        // API 33 added the typed getParcelableExtra. Older versions use the untyped overload,
        // whose deprecation warning is suppressed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        }
    }
    
    /**
     * Verifica si el dispositivo es un DS2490 válido
     */
    private fun isDs2490Device(device: UsbDevice): Boolean {
        // Both ids must match. A device with the right vendor id and any other product id returns
        // false.
        return device.vendorId == DS2490_VENDOR_ID && device.productId == DS2490_PRODUCT_ID
    }
    
    /**
     * Busca dispositivos DS2490 conectados
     */
    fun findConnectedDs2490() {
        // Synchronous scan that may start a detached permission request. For an empty or null list
        // it sets DISCONNECTED but leaves currentDevice as it was, while the not-found path below
        // clears it.
        logger.info(TAG, "=== BUSCANDO DISPOSITIVOS DS2490 ===")
        val deviceList = usbManager.deviceList
        logger.info(TAG, "Total dispositivos USB: ${deviceList?.size ?: 0}")
        
        if (deviceList.isNullOrEmpty()) {
            logger.warning(TAG, "No hay dispositivos USB conectados")
            _connectionState.value = "DISCONNECTED"
            _isConnected.value = false
            return
        }
        
        var foundDs2490 = false
        
        // Every device is checked. With several DS2490s attached, currentDevice ends up as the
        // last one iterated, and the flag lets only one permission request start per scan.
        deviceList.values.forEach { device: android.hardware.usb.UsbDevice ->
            logger.info(TAG, "Analizando dispositivo: ${device.deviceName}")
            logger.info(TAG, "  - Vendor ID: ${device.vendorId} (0x${device.vendorId.toString(16).uppercase()})")
            logger.info(TAG, "  - Product ID: ${device.productId} (0x${device.productId.toString(16).uppercase()})")
            logger.info(TAG, "  - Manufacturer: ${device.manufacturerName ?: "N/A"}")
            logger.info(TAG, "  - Product: ${device.productName ?: "N/A"}")
            
            if (isDs2490Device(device)) {
                logger.info(TAG, "✓ DISPOSITIVO DS2490 ENCONTRADO: ${device.deviceName}")
                currentDevice = device
                foundDs2490 = true
                
                // Solicitar permisos si es necesario
                if (!isRequestingPermission && !usbManager.hasPermission(device)) {
                    isRequestingPermission = true
                    logger.info(TAG, "Iniciando solicitud de permisos asíncrona")
                    // Usar CoroutineScope independiente
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            requestPermission(device)
                        } finally {
                            isRequestingPermission = false
                        }
                    }
                } else if (usbManager.hasPermission(device)) {
                    logger.info(TAG, "✓ Ya tiene permisos para el dispositivo")
                    _connectionState.value = "CONNECTED"
                    _isConnected.value = true
                }
            } else {
                logger.info(TAG, "✗ No es DS2490 (esperado: VID=0x${DS2490_VENDOR_ID.toString(16).uppercase()}, PID=0x${DS2490_PRODUCT_ID.toString(16).uppercase()})")
            }
        }
        
        // Reached only when no device matched. In that case currentDevice and both state flows are
        // reset.
        if (!foundDs2490) {
            logger.warning(TAG, "No se encontraron dispositivos DS2490")
            currentDevice = null
            _connectionState.value = "DISCONNECTED"
            _isConnected.value = false
        }
        logger.info(TAG, "=== FIN BÚSQUEDA DS2490 ===")
    }
    
    /**
     * Solicita permisos USB para un dispositivo específico
     */
    suspend fun requestPermission(device: android.hardware.usb.UsbDevice): Boolean {
        // With permission already present, this returns true at once and marks the device
        // CONNECTED. Otherwise it sets PERMISSION_REQUIRED, asks the system and suspends until the
        // receiver resumes it or 30 seconds pass.
        logger.info(TAG, "=== SOLICITANDO PERMISO DISPOSITIVO ===")
        logger.info(TAG, "Dispositivo: ${device.deviceName}")
        
        // Verificar si ya tiene permisos
        if (usbManager.hasPermission(device)) {
            logger.info(TAG, "✓ Ya tiene permiso para: ${device.deviceName}")
            currentDevice = device
            _connectionState.value = "CONNECTED"
            _isConnected.value = true
            logger.info(TAG, "Estado actualizado a CONNECTED")
            return true
        }
        
        // Solicitar permisos, con límite de espera de 30 segundos
        logger.info(TAG, "No tiene permiso - Solicitando al usuario")
        // A timeout or denial leaves the state at PERMISSION_REQUIRED unless the receiver
        // overwrites it.
        _connectionState.value = "PERMISSION_REQUIRED"
        
        return try {
            // When 30000 ms expire, the inner suspension is cancelled, which runs the
            // invokeOnCancellation handler. The resulting TimeoutCancellationException is turned
            // into false below.
            withTimeout(30000L) {
                // Any earlier waiter is resumed with false before this continuation is stored, so
                // only one is held at a time and the older caller gets a denial.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    permissionContinuation?.resume(false)
                    permissionContinuation = continuation
                    
                    // Validar que permissionIntent no sea null antes de usarlo
                    permissionIntent?.let { intent ->
                        usbManager.requestPermission(device, intent)
                        // The result arrives later as an ACTION_USB_PERMISSION broadcast handled
                        // by handlePermissionResponse.
                        logger.info(TAG, "Solicitud de permiso enviada para: ${device.deviceName}")
                    } ?: run {
                        // Without a PendingIntent no dialog can be shown. The continuation is
                        // resumed with false immediately, and the field is cleared so nothing else
                        // resumes it.
                        logger.error(TAG, "PendingIntent es null - No se puede solicitar permiso")
                        permissionContinuation = null
                        continuation.resume(false)
                    }
                    
                    // The field is cleared only if it still points to this continuation, so a
                    // newer request parked meanwhile is not dropped.
                    continuation.invokeOnCancellation {
                        logger.info(TAG, "Solicitud de permisos cancelada")
                        if (permissionContinuation === continuation) permissionContinuation = null
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            logger.warning(TAG, "Timeout esperando respuesta de permisos USB")
            // The timeout path also clears the field, so a late grant broadcast finds nothing to
            // resume.
            permissionContinuation = null
            false
        }
    }
    
    /**
     * Busca todos los dispositivos iButton disponibles conectados al DS2490
     * con timeouts adaptativos
     * @param device Dispositivo USB del DS2490
     * @param timeouts Timeouts adaptativos a usar (opcional)
     * @return Result con lista de ROMs
     */
    suspend fun searchIButtons(
        device: android.hardware.usb.UsbDevice,
        timeouts: IButtonTimeoutManager.AdaptiveTimeouts =
            IButtonTimeoutManager.AdaptiveTimeouts(2000, 3000, 1500)
    ): Result<List<ByteArray>> = withContext(Dispatchers.IO) {
        // The steps run in order: close any previous connection, configure the reader with the
        // device, open its endpoints, search addresses, then copy the ROM list. State goes
        // CONNECTING, then CONNECTED or ERROR.
        try {
            logger.info(TAG, "=== INICIANDO BÚSQUEDA DE IBUTTONS ===")
            logger.info(TAG, "Dispositivo USB: ${device.deviceName}")
            logger.info(TAG, "Vendor ID: ${device.vendorId} (0x${device.vendorId.toString(16).uppercase()})")
            logger.info(TAG, "Product ID: ${device.productId} (0x${device.productId.toString(16).uppercase()})")
            logger.info(TAG, "Timeouts adaptativos: USB=${timeouts.usbTimeout}ms, Search=${timeouts.searchTimeout}ms, OneWire=${timeouts.onewireTimeout}ms")
            
            _connectionState.value = "CONNECTING"
            logger.info(TAG, "Estado actualizado a CONNECTING")
            
            // Cerrar conexión anterior si existe
            logger.info(TAG, "Cerrando conexión previa")
            // Closes first so configure and openUsbEndpoints start without an open connection left
            // over from a previous search.
            iButtonReaderManager.closeConnection()
            
            // Configurar el gestor con el dispositivo USB
            logger.info(TAG, "Configurando dispositivo USB")
            iButtonReaderManager.configure(usbManager, device)
            
            // Abrir endpoints USB (IN y OUT) con timeout adaptativo
            logger.info(TAG, "Abriendo endpoints USB")
            val endpointsOpened = iButtonReaderManager.openUsbEndpoints(timeouts.usbTimeout)
            // A false return ends with ERROR and Result.failure but skips recovery. Only a thrown
            // exception reaches handleConnectionFailure.
            if (!endpointsOpened) {
                _connectionState.value = "ERROR"
                _lastError.value = "Error al abrir endpoints USB"
                logger.error(TAG, "Error al abrir endpoints USB")
                return@withContext Result.failure(Exception("Error al abrir endpoints USB"))
            }
            logger.info(TAG, "✓ Endpoints USB abiertos correctamente")
            
            // Buscar direcciones de iButtons con timeouts adaptativos
            logger.info(TAG, "Iniciando búsqueda de direcciones iButton")
            val searchResult = iButtonReaderManager.searchAddresses(timeouts.searchTimeout, timeouts.onewireTimeout)
            if (!searchResult) {
                _connectionState.value = "ERROR"
                _lastError.value = "Error en la búsqueda de dispositivos iButton"
                logger.error(TAG, "Error en la búsqueda de dispositivos iButton")
                return@withContext Result.failure(Exception("Error en la búsqueda de dispositivos iButton"))
            }
            logger.info(TAG, "✓ Búsqueda de direcciones completada")
            
            // Obtener la lista de dispositivos encontrados
            val deviceCount = iButtonReaderManager.deviceCount
            // Only the first deviceCount entries are returned. romList must hold at least that
            // many, or the index error lands in the catch below as a failure.
            val romList = iButtonReaderManager.getRomList()
            
            logger.info(TAG, "Dispositivos iButton encontrados: $deviceCount")
            val result = mutableListOf<ByteArray>()
            
            for (i in 0 until deviceCount) {
                val rom = romList[i]
                // Each byte becomes two uppercase hex digits via the extension below. For example,
                // byte -1 gives toInt() = -1, and -1 and 0xFF = 255, which formats as "FF". The
                // 0xFF mask keeps negative bytes from printing as wide negative values.
                val romHex = rom.joinToString("") { it.toHexString() }
                logger.info(TAG, "iButton #${i + 1}: $romHex")
                result.add(rom)
            }
            
            _connectionState.value = "CONNECTED"
            _isConnected.value = true
            _lastError.value = null
            logger.info(TAG, "Estado actualizado a CONNECTED")
            logger.info(TAG, "=== FIN BÚSQUEDA DE IBUTTONS ===")
            
            return@withContext Result.success(result)
            
        } catch (e: Exception) {
            // Every exception from the steps above ends here and sets ERROR with the exception
            // message as lastError.
            logger.error(TAG, "ERROR al buscar iButtons: ${e.message}", e)
            _connectionState.value = "ERROR"
            _lastError.value = e.message
            
            // Intentar recuperación automática si está habilitada
            if (autoReconnectEnabled && isInitialized) {
                // Recovery runs inline in this coroutine, so the failure Result is returned only
                // after handleConnectionFailure finishes.
                handleConnectionFailure(e)
            }
            
            return@withContext Result.failure(e)
        }
    }
    
    // Función de extensión para convertir byte a hex string
    private fun Byte.toHexString(): String = "%02X".format(this.toInt() and 0xFF)
    
    /**
     * Libera los recursos del gestor USB
     */
    fun release() {
        // Not a suspend function. It stops the connection manager, unregisters receivers, launches
        // the reader close in a detached IO coroutine, then resets state. Because isInitialized
        // becomes false, the next initialize skips the throttle. The recovery listeners stay
        // attached.
        logger.info(TAG, "=== LIBERANDO RECURSOS ===")
        try {
            logger.info(TAG, "Deteniendo gestores de conexión")
            // cleanupConnectionManagers catches its own errors, so the receivers are still
            // unregistered if stop() fails.
            cleanupConnectionManagers()
            
            logger.info(TAG, "Desregistrando receptores de broadcast")
            unregisterReceivers()
            
            logger.info(TAG, "Cerrando IButtonReaderManager")
            // Ejecutar close() en un contexto IO
            CoroutineScope(Dispatchers.IO).launch {
                iButtonReaderManager.close()
            }
            logger.info(TAG, "✓ IButtonReaderManager cerrado")
            
            currentDevice = null
            _connectionState.value = "DISCONNECTED"
            _isConnected.value = false
            isInitialized = false
            logger.info(TAG, "✓ Estado actualizado a DISCONNECTED")
            logger.info(TAG, "=== RECURSOS LIBERADOS EXITOSAMENTE ===")
        } catch (e: Exception) {
            logger.error(TAG, "ERROR al liberar recursos: ${e.message}", e)
        }
    }
    
    /**
     * Obtiene información sobre los dispositivos USB conectados
     */
    fun getConnectedDevices(): List<UsbDevice> {
        // Lists every attached USB device, not only DS2490s. It returns an empty list when the
        // system list is null.
        val deviceList = usbManager.deviceList
        return deviceList?.values?.toList() ?: emptyList()
    }
    
    /**
     * Verifica si un dispositivo USB específico tiene permisos
     */
    fun hasPermission(device: android.hardware.usb.UsbDevice): Boolean {
        // Query only; it never opens a permission dialog.
        return usbManager.hasPermission(device)
    }
    
    /**
     * Obtiene el dispositivo USB actualmente detectado
     */
    fun getAutoDetectedDevice(): UsbDevice? {
        // Can return a device that has no permission yet, because scans and attach intents set
        // currentDevice before any grant.
        return currentDevice
    }
    
    /**
     * Procesa un nuevo intent (útil para notificaciones de conexión USB)
     */
    fun processNewIntent(intent: Intent) {
        // Handles an intent handed in by the caller rather than by a registered receiver. Only
        // ATTACHED is acted on, and a detach passed this way is only logged.
        logger.info(TAG, "=== PROCESANDO NUEVO INTENT ===")
        logger.info(TAG, "Action: ${intent.action}")
        
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                val device = extractUsbDevice(intent)
                if (device != null) {
                    logger.info(TAG, "Nuevo dispositivo USB conectado: ${device.deviceName}")
                    logger.info(TAG, "Vendor ID: ${device.vendorId} (0x${device.vendorId.toString(16).uppercase()})")
                    logger.info(TAG, "Product ID: ${device.productId} (0x${device.productId.toString(16).uppercase()})")
                    
                    if (isDs2490Device(device)) {
                        logger.info(TAG, "✓ Es un dispositivo DS2490 - Procesando")
                        // The request is launched and currentDevice is assigned right away, so
                        // currentDevice points at the device before permission is known.
                        CoroutineScope(Dispatchers.IO).launch {
                            requestPermission(device)
                        }
                        currentDevice = device
                    } else {
                        logger.info(TAG, "✗ No es un dispositivo DS2490 - Ignorando")
                    }
                } else {
                    logger.warning(TAG, "No se pudo extraer dispositivo del intent")
                }
            }
            else -> {
                logger.info(TAG, "Action no relevante para dispositivos USB")
            }
        }
        logger.info(TAG, "=== FIN PROCESAMIENTO INTENT ===")
    }
    
    /**
     * Configura los listeners de recuperación de fallos
     */
    private fun setupRecoveryListeners() {
        // Guards against adding duplicate listeners on re-initialize.
        if (recoveryListenersAdded) return
        // Three listeners feed the StateFlows. Failure reports set lastError only. Recovery
        // results set CONNECTED or FAILED together with the flag. Connection-manager states are
        // mirrored under the same names.
        recoveryListenersAdded = true
        // Listener para fallos detectados
        connectionRecovery.addFailureListener { failureType, strategy ->
            logger.warning(TAG, "Fallo detectado: $failureType, estrategia: $strategy")
            _lastError.value = "Fallo de conexión: $failureType"
        }
        
        // Listener para recuperación completada
        connectionRecovery.addRecoveryListener { success, message ->
            if (success) {
                // On success the state and flag are forced to CONNECTED, whatever they were
                // before.
                logger.info(TAG, "Recuperación exitosa")
                _lastError.value = null
                _connectionState.value = "CONNECTED"
                _isConnected.value = true
            } else {
                logger.error(TAG, "Recuperación falló: $message")
                _lastError.value = message
                _connectionState.value = "FAILED"
                _isConnected.value = false
            }
        }
        
        // Listener para cambios de estado del connection manager
        connectionManager.addStateListener { state ->
            when (state) {
                // Each listed state maps to the string of the same name. The else branch ignores
                // any other state.
                com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager.ConnectionState.CONNECTED -> {
                    _connectionState.value = "CONNECTED"
                    _isConnected.value = true
                    _lastError.value = null
                }
                com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager.ConnectionState.CONNECTING -> {
                    _connectionState.value = "CONNECTING"
                    _isConnected.value = false
                }
                com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager.ConnectionState.RECONNECTING -> {
                    _connectionState.value = "RECONNECTING"
                    _isConnected.value = false
                }
                com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager.ConnectionState.DISCONNECTED -> {
                    _connectionState.value = "DISCONNECTED"
                    _isConnected.value = false
                }
                com.cysarix.socanextapp.ibutton.manager.IButtonConnectionManager.ConnectionState.FAILED -> {
                    _connectionState.value = "FAILED"
                    _isConnected.value = false
                }
                else -> { /* Otros estados */ }
            }
        }
    }
    
    /**
     * Maneja fallos de conexión con recuperación automática
     */
    private suspend fun handleConnectionFailure(exception: Throwable) {
        // Re-checked because callers launch this on detached coroutines that may run after release
        // or after auto-reconnect has been disabled.
        if (!isInitialized || !autoReconnectEnabled) return
        
        try {
            // The failure is classified from the exception and the current device, which is null
            // after a detach.
            val failureType = connectionRecovery.detectFailureType(exception, currentDevice)
            // Recording the failure returns the recovery strategy to use.
            val strategy = connectionRecovery.recordFailure(failureType, exception, currentDevice?.deviceName)
            
            // Once recovery reports a critical failure state, no recovery is attempted and the
            // state is set to FAILED.
            if (!connectionRecovery.isCriticalFailureState()) {
                logger.info(TAG, "Iniciando recuperación automática con estrategia: $strategy")
                connectionRecovery.executeRecovery(strategy)
            } else {
                logger.error(TAG, "Estado crítico de fallos, recuperación automática deshabilitada")
                _connectionState.value = "FAILED"
                _isConnected.value = false
            }
        } catch (e: Exception) {
            // Errors raised during recovery are logged and swallowed, so searchIButtons still
            // returns its original failure.
            logger.error(TAG, "Error durante manejo de fallo de conexión", e)
        }
    }
    
    /**
     * Habilita o deshabilita la reconexión automática
     */
    fun setAutoReconnectEnabled(enabled: Boolean) {
        // The flag changes in every case, but before initialize only the flag changes. Disabling
        // stops the connection manager synchronously, and enabling starts it in a detached IO
        // coroutine.
        autoReconnectEnabled = enabled
        logger.info(TAG, "Reconexión automática ${if (enabled) "habilitada" else "deshabilitada"}")
        
        if (!enabled && isInitialized) {
            connectionManager.stop()
        } else if (enabled && isInitialized) {
            CoroutineScope(Dispatchers.IO).launch {
                connectionManager.start()
            }
        }
    }
    
    /**
     * Verifica si la reconexión automática está habilitada
     */
    fun isAutoReconnectEnabled(): Boolean = autoReconnectEnabled
    
    /**
     * Fuerza una reconexión manual
     */
    suspend fun forceReconnect() {
        // Does nothing before initialize or after release.
        if (isInitialized) {
            logger.info(TAG, "Forzando reconexión")
            connectionManager.forceReconnect()
        }
    }
    
    /**
     * Obtiene estadísticas detalladas de conexión
     */
    fun getConnectionStats(): Map<String, Any?> {
        // Returns an empty map until initialized. After that it gathers stats from the connection
        // manager, the recovery component and metrics.
        return if (isInitialized) {
            mapOf(
                "connectionManager" to connectionManager.getConnectionStats(),
                "connectionRecovery" to connectionRecovery.getRecoveryStats(),
                "metrics" to metrics.getConnectionManagerStats()
            )
        } else {
            emptyMap()
        }
    }
    
    /**
     * Limpia los recursos del connection manager
     */
    private fun cleanupConnectionManagers() {
        try {
            // stop() errors are logged and swallowed so release() can continue.
            connectionManager.stop()
            logger.info(TAG, "ConnectionManager detenido")
        } catch (e: Exception) {
            logger.error(TAG, "Error al detener ConnectionManager", e)
        }
    }
}
