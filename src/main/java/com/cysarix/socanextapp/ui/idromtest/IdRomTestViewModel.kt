package com.cysarix.socanextapp.ui.idromtest

import android.app.Application
import android.content.Context
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel para la prueba de ID ROM del lector iButton
 */
class IdRomTestViewModel(application: Application) : AndroidViewModel(application) {
    
    companion object {
        private const val TAG = "IdRomTestViewModel"
    }
    
    private val iButtonRepository = IButtonRepository.createInstance(application)
    
    private val _state = MutableStateFlow(IdRomTestState())
    val state: StateFlow<IdRomTestState> = _state.asStateFlow()

    init {
        Log.d(TAG, "Inicializando IdRomTestViewModel")
        
        // Observar estado de conexión
        observeConnectionState()
        
        // Refrescar estado de conexión para obtener valores actualizados
        refreshConnectionState()
    }
    
    private fun refreshConnectionState() {
        viewModelScope.launch {
            // A failed refresh is only logged. The state is left as it was, and later emissions
            // from connectionState still update it.
            try {
                // Forzar actualización del estado de conexión
                iButtonRepository.refreshUsbConnection()
            } catch (e: Exception) {
                Log.e(TAG, "Error al refrescar estado de conexión: ${e.message}")
            }
        }
    }
    
    private fun observeConnectionState() {
        viewModelScope.launch {
            // collectLatest cancels message building for a state that has been replaced, so the UI
            // never shows an older state after a newer one.
            iButtonRepository.connectionState.collectLatest { connectionState ->
                // Determinar mensaje detallado según estado
                val detailedMessage = getDetailedConnectionMessage(connectionState)
                
                _state.update {
                    it.copy(
                        connectionState = connectionState,
                        detailedConnectionMessage = detailedMessage
                    )
                }
            }
        }
    }
    
    /**
     * Obtiene un mensaje más descriptivo sobre el estado de la conexión
     */
    private suspend fun getDetailedConnectionMessage(connectionState: String): String {
        // The state strings are matched exactly. Any other value falls through to the "unknown
        // state" message.
        return when (connectionState) {
            "CONNECTED" -> "Interfaz USB DS2490 conectada y lista"
            "DISCONNECTED" -> {
                // Verificar si hay otros dispositivos USB conectados
                try {
                    // If the USB check throws, this falls back to the plain "not detected" message
                    // without the hint about other devices.
                    val hasOtherDevices = checkForOtherUsbDevices()
                    if (hasOtherDevices) {
                        "No se detecta la interfaz USB DS2490 (otros dispositivos USB presentes)"
                    } else {
                        "No se detecta la interfaz USB DS2490 - Verifique la conexión"
                    }
                } catch (e: Exception) {
                    "No se detecta la interfaz USB DS2490"
                }
            }
            "PERMISSION_REQUIRED" -> "Interfaz DS2490 detectada - Se requieren permisos USB"
            "CONNECTING", "REFRESHING" -> "Conectando a la interfaz USB DS2490..."
            "RECONNECTING" -> "Reconectando a la interfaz USB DS2490..."
            "ERROR" -> "Error en la interfaz USB DS2490"
            "FAILED" -> "Error de conexión con la interfaz USB DS2490"
            else -> "Estado desconocido de la interfaz USB DS2490"
        }
    }

    /**
     * Verifica si hay otros dispositivos USB conectados que no sean la DS2490
     */
    private suspend fun checkForOtherUsbDevices(): Boolean {
        // Returns false for an empty or null device list and for any exception, so callers treat
        // failure as "no other devices".
        return try {
            val context = getApplication<Application>().applicationContext
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val deviceList = usbManager.deviceList
            
            // Verificar si hay algún dispositivo que no sea DS2490
            deviceList?.values?.any { device ->
                !(device.vendorId == 0x04FA && device.productId == 0x2490) && 
                !(device.vendorId == 1274 && device.productId == 9360)
            } ?: false
        } catch (e: Exception) {
            Log.e(TAG, "Error al verificar otros dispositivos USB: ${e.message}")
            false
        }
    }

    /**
     * Inicia la lectura del iButton
     */
    fun leerIButtonId() {
        Log.d("com.cysarix.socanextapp-iButton", "🧪 ID ROM TEST - leerIButtonId() llamado por BOTÓN DE USUARIO")
        viewModelScope.launch {
            try {
                Log.d(TAG, "Iniciando lectura de iButton")
                
                // Verificar si hay dispositivo USB
                if (!iButtonRepository.hasUsbDevice()) {
                    _state.update { it.copy(
                        errorMessage = "No hay dispositivo USB conectado. Conecte el lector iButton."
                    )}
                    Log.d("com.cysarix.socanextapp-iButton", "❌ ID ROM TEST - Sin dispositivo USB")
                    return@launch
                }
                
                // Verificar y solicitar permisos USB si es necesario
                if (!iButtonRepository.hasUsbPermission()) {
                    Log.d("com.cysarix.socanextapp-iButton", "⚠️ ID ROM TEST - Sin permisos USB, intentando solicitar")
                    val permissionGranted = iButtonRepository.requestUsbPermission()
                    if (!permissionGranted) {
                        _state.update { it.copy(
                            errorMessage = "Sin permisos USB. Otorgue permisos al dispositivo."
                        )}
                        Log.d("com.cysarix.socanextapp-iButton", "❌ ID ROM TEST - Permisos USB denegados")
                        return@launch
                    }
                    Log.d("com.cysarix.socanextapp-iButton", "✅ ID ROM TEST - Permisos USB concedidos")
                }
                
                // Limpiar estados previos y mostrar estado de lectura
                _state.update { it.copy(
                    isReadingIButton = true,
                    errorMessage = "",
                    iButtonError = ""
                )}
                
                Log.d(TAG, "Leyendo iButton usando repositorio centralizado")
                
                // Leer iButtons usando el repositorio centralizado
                Log.d("com.cysarix.socanextapp-iButton", "📖 ID ROM TEST - Ejecutando iButtonRepository.readIButtons()")
                iButtonRepository.readIButtons()
                
                // Observar el flujo de dispositivos detectados
                iButtonRepository.detectedDevices.collectLatest { deviceList ->
                    _state.update { it.copy(
                        iButtonDeviceCount = deviceList.size,
                        isReadingIButton = false
                    )}
                    
                    if (deviceList.isEmpty()) {
                        _state.update { it.copy(
                            errorMessage = "No se detectó ningún iButton. Verifique que está correctamente conectado."
                        )}
                    } else {
                        // Tomar el primer dispositivo detectado
                        val (romData, _) = deviceList.first()
                        
                        // Formatear el ID en formato checksum+serie invertida+familia
                        val chipIdFormatted = getFormattedRomId(romData)
                        // The time uses a 24-hour clock in the device's local time zone.
                        val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
                        
                        _state.update { it.copy(
                            idChip = chipIdFormatted,
                            lastReadTime = currentTime
                        )}
                        
                        Log.d(TAG, "iButton ID capturado: $chipIdFormatted")
                    }
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error al leer iButton: ${e.message}", e)
                // Exceptions are shown through iButtonError, not errorMessage. isReading is reset
                // so the UI leaves the reading state.
                _state.update { it.copy(
                    isReadingIButton = false,
                    iButtonError = "Error al leer iButton: ${e.localizedMessage ?: "Error desconocido"}"
                )}
            }
        }
    }
    
    /**
     * Función para limpiar el chip ID y resultados
     */
    fun clearChip() {
        // Only the read results are cleared. The connection state, its message and devicesDetected
        // keep their values.
        _state.update { 
            it.copy(
                idChip = "",
                iButtonError = "",
                errorMessage = "",
                lastReadTime = ""
            )
        }
    }
    
    /**
     * Función para limpiar mensajes de error
     */
    fun limpiarError() {
        // chipId and lastReadTime are kept, so a cleared error does not hide the last successful
        // read.
        _state.update { it.copy(iButtonError = "", errorMessage = "") }
    }
    
    /**
     * Función para refrescar el estado de conexión manualmente
     */
    fun refreshConnection() {
        refreshConnectionState()
    }
    
    /**
     * Convierte el array de bytes a texto hexadecimal
     * Formato: checksum + serial_number (6 bytes invertidos) + family_code
     */
    private fun getFormattedRomId(romData: ByteArray): String {
        // Fewer than 8 bytes cannot be split into family, serial and CRC, so they are printed in
        // received order: [01, 02] gives "0102".
        if (romData.size < 8) {
            return romData.joinToString("") { "%02X".format(it) }
        }
        
        // Formato: checksum + serial (6 bytes invertidos) + familia
        val familyCode = romData[0]
        // Bytes 1..6 are the serial, printed in reverse. For [01, 11, 22, 33, 44, 55, 66, AB] the
        // result is "AB66554433221101". Bytes after index 7 are ignored.
        val serialBytes = romData.sliceArray(1..6).reversedArray()  // Invertir serial
        val crc = romData[7]
        
        return "%02X%s%02X".format(
            crc,
            serialBytes.joinToString("") { "%02X".format(it) },
            familyCode
        )
    }
    
    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "IdRomTestViewModel limpiado")
    }
}
