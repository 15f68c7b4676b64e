package com.cysarix.socanextapp.ibutton.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice
import com.cysarix.socanextapp.ibutton.ui.models.IButtonUiState
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel para manejar la lógica de los dispositivos iButton
 * Proporciona una interfaz para la UI y maneja el estado de la aplicación
 *
 * @param repository Repositorio de iButton para acceso a datos
 */
class IButtonViewModel(
    private val repository: IButtonRepository
) : ViewModel() {

    // Estados observables
    val isReading = repository.isReading
    val detectedDevices = repository.detectedDevices
    val connectionState = repository.connectionState
    val lastError = repository.lastError

    // Estado de UI combinado
    private val _uiState = MutableStateFlow(IButtonUiState())
    /**
     * Combines isReading, error and detectedDevices from separate collectors. Each one copies the
     * current value and changes only its own field.
     */
    val uiState: StateFlow<IButtonUiState> = _uiState.asStateFlow()

    // Estado de conexión formateado
    private val _connectionStateFormatted = MutableStateFlow<String>("Desconectado")
    val connectionStateFormatted: StateFlow<String> = _connectionStateFormatted.asStateFlow()

    // Estado de dispositivos formateados
    private val _detectedIButtonDevices = MutableStateFlow<List<IButtonDevice>>(emptyList())
    val detectedIButtonDevices: StateFlow<List<IButtonDevice>> = _detectedIButtonDevices.asStateFlow()

    // Eventos de UI
    private val _uiEvents = MutableSharedFlow<IButtonUiEvent>()
    /**
     * The events have no replay or buffer. An event emitted while nothing is collecting is lost,
     * and with collectors present, emit suspends until they receive it.
     */
    val uiEvents: SharedFlow<IButtonUiEvent> = _uiEvents.asSharedFlow()

    // Control de estado del repositorio
    private var isRepositoryInitialized = false

    // Control de throttling para refreshConnection
    private var lastRefreshTime = 0L
    /**
     * The minimum gap between accepted refreshConnection() calls, in milliseconds.
     */
    private val refreshThrottleMs = 2000L // 2 segundos de throttle

    // Callbacks para notificación de eventos de conexión USB
    private var onDeviceDetectedCallback: (() -> Unit)? = null
    private var onDeviceDisconnectedCallback: (() -> Unit)? = null

    init {
        IButtonLogger.debugManager("IButtonViewModel inicializado")

        // Observar cambios en isReading
        viewModelScope.launch {
            repository.isReading.collect { isReading ->
                _uiState.value = _uiState.value.copy(isLoading = isReading)
            }
        }

        // Observar cambios en lastError
        viewModelScope.launch {
            repository.lastError.collect { error ->
                _uiState.value = _uiState.value.copy(
                    errorMessage = error
                )
            }
        }

        // Observar cambios en connectionState
        viewModelScope.launch {
            // The values "Pausado" and "Conectando" written elsewhere in this class last only
            // until the repository emits again, or until the refresh that wrote them returns.
            repository.connectionState.collect { state ->
                _connectionStateFormatted.value = formatConnectionState(state)
            }
        }

        // Observar cambios en detectedDevices
        viewModelScope.launch {
            // Each entry is destructured into romId and id and wrapped as an "iButton" with
            // isValid set to true. Both detectedIButtonDevices and uiState receive the same
            // list, so they stay in step.
            repository.detectedDevices.collect { devices ->
                val formattedDevices = devices.map { (romId, id) ->
                    IButtonDevice(
                        romId = romId,
                        formattedRomId = id,
                        deviceType = "iButton",
                        isValid = true
                    )
                }
                _detectedIButtonDevices.value = formattedDevices
                _uiState.value = _uiState.value.copy(iButtons = formattedDevices)
            }
        }
    }

    /**
     * Known repository states are translated, and any other string is passed through unchanged.
     */
    private fun formatConnectionState(state: String) = when(state) {
        "CONNECTED" -> "Conectado"
        "CONNECTING" -> "Conectando"
        "ERROR" -> "Error de conexión"
        "DISCONNECTED" -> "Desconectado"
        else -> state
    }

    /**
     * Función pública para inicializar el repositorio desde fuera
     * Evita múltiples inicializaciones usando un flag interno
     */
    fun initializeRepository() {
        // Solo inicializar una vez
        if (isRepositoryInitialized) {
            IButtonLogger.debugManager("Repositorio ya inicializado, omitiendo inicialización")
            return
        }
        // The flag is set before the launch, and a failed attempt resets it to false so a later
        // call tries again.
        isRepositoryInitialized = true

        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Inicializando repositorio desde ViewModel")
                repository.initialize()
                _connectionStateFormatted.value = formatConnectionState(repository.connectionState.value)
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al inicializar repositorio", e)
                isRepositoryInitialized = false
                // This writes to uiState only, not to the repository. The next emission of
                // repository.lastError replaces this message.
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Error al inicializar: ${e.message}"
                )
            }
        }
    }

    /**
     * Actualiza la conexión USB
     */
    fun refreshConnection() {
        android.util.Log.d("com.cysarix.socanextapp-iButton", "🔄 IBUTTON VIEWMODEL - refreshConnection() llamado")

        // Throttling para evitar llamadas excesivas
        val currentTime = System.currentTimeMillis()
        // Calls within 2000 ms of the last accepted call are dropped. For example, if the last
        // accepted call was at 10000 ms, a call at 11500 is dropped (1500 < 2000) and one at 12000
        // goes through. The first call always passes because lastRefreshTime starts at 0.
        if (currentTime - lastRefreshTime < refreshThrottleMs) {
            IButtonLogger.debugManager("Refresh throttled - Muy pronto desde el último (${currentTime - lastRefreshTime}ms)")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "⏱️ IBUTTON VIEWMODEL - refreshConnection() THROTTLED")
            return
        }

        // The timestamp is recorded before the launch, so the window counts from the request, not
        // from completion. A refresh that later fails still blocks calls for the next 2 seconds.
        lastRefreshTime = currentTime

        // Runs on the IO dispatcher so the USB refresh does not block the main thread. StateFlow
        // values may be set from this thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                IButtonLogger.debugManager("Refrescando conexión desde ViewModel (optimizado)")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "🔄 IBUTTON VIEWMODEL - Ejecutando repository.refreshUsbConnection()")

                // Cambiar estado inmediatamente
                val currentState = _connectionStateFormatted.value
                // The state shows "Conectando" before the repository call, and the repository's
                // own connectionState then takes over.
                if (currentState != "Conectando") {
                    _connectionStateFormatted.value = "Conectando"
                }

                // Ejecutar operación en background
                repository.refreshUsbConnection()
                // The repository may end in the state it had before, which its StateFlow does
                // not emit again, so its state is read here.
                _connectionStateFormatted.value = formatConnectionState(repository.connectionState.value)

            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al refrescar conexión", e)
                android.util.Log.e("com.cysarix.socanextapp-iButton", "❌ IBUTTON VIEWMODEL - Error en refreshConnection(): ${e.message}")
                _connectionStateFormatted.value = "Error de conexión"
                withContext(Dispatchers.Main) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = "Error de conexión: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Limpia todos los recursos
     */
    fun cleanup() {
        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Limpiando recursos del ViewModel")
                repository.cleanup()
                _connectionStateFormatted.value = "Desconectado"
                _detectedIButtonDevices.value = emptyList()
                // Everything is reset to defaults, but the init collectors keep running and refill
                // these values from the repository's flows on their next emission.
                _uiState.value = IButtonUiState()
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al limpiar recursos", e)
            }
        }
    }

    /**
     * Habilita la detección automática de eventos USB
     * @param onDeviceDetected Callback para notificar cuando se detecta un iButton USB
     * @param onDeviceDisconnected Callback para notificar cuando se desconecta un iButton USB
     */
    fun enableAutoDetection(
        onDeviceDetected: () -> Unit = {},
        onDeviceDisconnected: () -> Unit = {}
    ) {
        // A new call replaces both callbacks, and the defaults are no-ops.
        onDeviceDetectedCallback = onDeviceDetected
        onDeviceDisconnectedCallback = onDeviceDisconnected

        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Habilitando detección automática")
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al habilitar detección automática", e)
            }
        }
    }

    /**
     * Lee iButtons disponibles
     */
    fun readIButtons() {
        android.util.Log.d("com.cysarix.socanextapp-iButton", "🎯 VIEWMODEL INICIANDO LECTURA - IButtonViewModel.readIButtons() llamado")

        viewModelScope.launch(Dispatchers.IO) {
            try {
                IButtonLogger.logOperationStart("ViewModel.readIButtons")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "📱 VIEWMODEL EJECUTANDO - Llamando repository.readIButtons()")
                repository.readIButtons()
                IButtonLogger.logOperationComplete("ViewModel.readIButtons")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "✅ VIEWMODEL COMPLETADO - repository.readIButtons() terminado")
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error en readIButtons", e)
                android.util.Log.d("com.cysarix.socanextapp-iButton", "❌ VIEWMODEL ERROR - ${e.message}")
                // Read failures reach the UI as a one-shot event, not through uiState.error.
                _uiEvents.emit(IButtonUiEvent.ReadError("Error inesperado: ${e.message}"))
            }
        }
    }

    /**
     * Solicita permisos USB
     */
    fun requestUsbPermission() {
        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Solicitando permisos USB")
                val hasPermission = repository.requestUsbPermission()

                if (hasPermission) {
                    // The status event is emitted before its message, so collectors receive them
                    // in that order.
                    _uiEvents.emit(IButtonUiEvent.PermissionGranted)
                    _uiEvents.emit(IButtonUiEvent.ShowMessage("Permisos USB concedidos"))
                } else {
                    _uiEvents.emit(IButtonUiEvent.PermissionDenied)
                    _uiEvents.emit(IButtonUiEvent.ShowMessage("No se pudieron obtener permisos USB"))
                }
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al solicitar permisos", e)
                // On an exception only PermissionDenied is emitted, with no accompanying message.
                _uiEvents.emit(IButtonUiEvent.PermissionDenied)
            }
        }
    }

    /**
     * Limpia errores
     */
    fun clearError() {
        viewModelScope.launch {
            repository.clearError()
            IButtonLogger.debugManager("Error limpiado")
        }
    }

    /**
     * Refresca la conexión USB
     */
    fun refreshUsbConnection() {
        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Refrescando conexión USB")
                repository.refreshUsbConnection()
                _uiEvents.emit(IButtonUiEvent.ShowMessage("Conexión USB actualizada"))
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al refrescar conexión", e)
            }
        }
    }

    /**
     * Permite reintentar la última operación fallida
     */
    fun retry() {
        // This checks the repository's lastError, not uiState.error. Errors written only to
        // uiState by initializeRepository or refreshConnection do not enable a retry. No retry
        // happens while a read is in progress.
        val currentError = lastError.value
        val isReadingNow = isReading.value

        if (currentError != null && !isReadingNow) {
            IButtonLogger.debugManager("Reintentando operación")
            readIButtons()
        }
    }

    /**
     * Copia el ROM ID del dispositivo al portapapeles
     */
    fun copyRomIdToClipboard(device: IButtonDevice) {
        viewModelScope.launch {
            try {
                _uiEvents.emit(IButtonUiEvent.CopyToClipboard(device.formattedRomId))
                _uiEvents.emit(IButtonUiEvent.ShowMessage("ROM ID copiado: ${device.formattedRomId}"))
                IButtonLogger.debugManager("ROM ID copiado: ${device.formattedRomId}")
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al copiar ROM ID", e)
            }
        }
    }

    /**
     * Selecciona un dispositivo para mostrar detalles
     */
    fun selectDevice(device: IButtonDevice) {
        viewModelScope.launch {
            try {
                _uiEvents.emit(IButtonUiEvent.DeviceSelected(device))
                IButtonLogger.debugManager("Dispositivo seleccionado: ${device.formattedRomId}")
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al seleccionar dispositivo", e)
            }
        }
    }

    /**
     * Pausa las operaciones en segundo plano
     */
    fun pauseOperations() {
        viewModelScope.launch {
            try {
                IButtonLogger.debugManager("Pausando operaciones")
                _connectionStateFormatted.value = "Pausado"
            } catch (e: Exception) {
                IButtonLogger.error("IButtonViewModel", "Error al pausar operaciones", e)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        CoroutineScope(Dispatchers.Main.immediate).launch {
            repository.cleanup()
        }
        IButtonLogger.debugManager("IButtonViewModel limpiado")
    }
}
