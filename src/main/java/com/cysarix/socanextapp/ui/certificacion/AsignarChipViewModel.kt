/*
 * Links a chip to a vehicle found by plate or VIN. The chip can be an iButton read over a USB
 * adapter, an NFC tag, or an ID typed by hand. All screen data lives in one MutableStateFlow of
 * AsignarChipState; each method replaces it with a modified copy, and the UI reads it through
 * state. The required order is: validarPlaca succeeds (setting placaValidada and vehiculoId), a
 * chip type is selected, and chipId is filled, and only then does asignarChip send the update
 * request. On creation it clears chipId, starts watchers for the USB connection and for NFC state,
 * and loads chip types from preferences or, when none are stored, from the API.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import android.content.Intent
import android.nfc.NfcAdapter
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.data.ChipTypePreferences
import com.cysarix.socanextapp.data.models.ChipType
import com.cysarix.socanextapp.data.models.UpdateChipRequest
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.repositories.ChipSearchRepository
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ui.certificacion.components.ChipIdFormatter
import com.cysarix.socanextapp.ui.consultas.repository.VehiculoSearchRepository
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * As an AndroidViewModel it keeps the Application for the repositories and managers below. Every
 * coroutine runs in viewModelScope, so collectors and requests stop when the ViewModel is cleared.
 */
class AsignarChipViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }

    /**
     * Internal, so code elsewhere in the module can read and write the state directly. That
     * includes the NfcDisponibilidadActualizador built with this instance. Inside the class it is
     * the only place state is written.
     */
    internal val _state = MutableStateFlow(AsignarChipState())
    /**
     * Read-only view for the UI; it always reflects the latest copy written to _state.
     */
    val state: StateFlow<AsignarChipState> = _state.asStateFlow()
    
    private val vehiculoRepository = VehiculoSearchRepository()
    private val chipSearchRepository = ChipSearchRepository(application)
    private val chipTypePreferences = ChipTypePreferences(application)
    /**
     * Built through a factory with the Application. Its connectionState, detectedDevices and
     * lastError flows are what the iButton methods below observe.
     */
    internal val iButtonRepository = IButtonRepository.createInstance(application)
    /**
     * Obtained through getInstance, not constructed here. Its nfcState flow is what fills NFC
     * availability and the read tag ID into the state.
     */
    private val nfcManager = NfcManager.getInstance(application)
    /**
     * Holds the running iButton read. A new call to leerIButtonId cancels it first, which also
     * stops its child collectors, so two reads never write chipId at the same time.
     */
    private var lecturaIButtonJob: Job? = null
    
    init {
        Log.d(TAG, "Inicializando AsignarChipViewModel")
        Log.d(TAG, "ViewModel creado con aplicación: $application")
        
        // Limpiar el campo de chipId al iniciar para asegurar que esté vacío
        _state.value = _state.value.copy(chipId = "")
        
        // Verificar si tenemos acceso a dispositivos USB
        detectarDispositivosUSB()
        
        // Verificar disponibilidad NFC
        verificarDisponibilidadNFC()
        
        // collectLatest cancels the handling of an older emission when preferences emit again. An
        // empty list triggers a load from the API. On success that load saves the filtered list
        // back to preferences, which then emits here and fills chipTypes.
        viewModelScope.launch {
            chipTypePreferences.chipTypes.collectLatest { types ->
                // Si tenemos tipos de chip en preferencias, los usamos
                // De lo contrario cargamos desde la API
                if (types.isEmpty()) {
                    cargarTiposChipDesdeApi()
                } else {
                    _state.update { it.copy(chipTypes = types) }
                }
            }
        }
    }
    
    /**
     * Fetches all chip types, keeps only those with estado 0, stores them in preferences and
     * publishes them. It sets isLoading while running. Each failure path clears isLoading and sets
     * errorMessage instead of throwing.
     */
    fun cargarTiposChipDesdeApi() {
        viewModelScope.launch {
            try {
                Log.d(TAG, "Iniciando carga de tipos de chip desde API")
                _state.update { it.copy(isLoading = true, errorMessage = null) }
                
                // Llamada a la API para obtener los tipos de chip
                Log.d(TAG, "Realizando llamada a API para obtener tipos de chips")
                // An empty map is sent as the query; no filter is applied on the request side.
                val response = ApiClient.apiService.getChipTypesGet(emptyMap())
                
                // Both a 2xx status and a non-null body are needed; a successful status with an
                // empty body goes to the error branch with its code.
                if (response.isSuccessful && response.body() != null) {
                    Log.d(TAG, "Llamada exitosa. Respuesta: ${response.body()}")
                    
                    // Se extrae la propiedad 'result' de la respuesta que contiene la lista de ChipTypes
                    val allChipTypes = response.body()!!.result
                    
                    // Filtramos para mostrar solo los chip_type con estado 0
                    val filteredChipTypes = allChipTypes.filter { it.estado == 0 }
                    // Example: if the API returns types with estado 0, 1 and 0, two remain and the
                    // log shows 2.
                    Log.d(TAG, "Tipos de chip filtrados: ${filteredChipTypes.size}")
                    
                    // Guardar los chip types en preferencias
                    chipTypePreferences.saveChipTypes(filteredChipTypes)
                    
                    // The selection survives only if its id is still in the new list. With id 4
                    // selected and a new list of ids 1 and 2, selectedChipType becomes null.
                    // showChipTypesLoadedToast stays true until clearChipTypesLoadedToast is
                    // called.
                    _state.update { current ->
                        // Mantener el tipo de chip actual seleccionado si existe
                        val currentChipType = current.selectedChipType?.let { selected ->
                            filteredChipTypes.find { it.id == selected.id }
                        }
                        
                        current.copy(
                            chipTypes = filteredChipTypes,
                            selectedChipType = currentChipType, // Mantener el tipo de chip seleccionado si existe
                            isLoading = false,
                            showChipTypesLoadedToast = true // Indicador para mostrar un mensaje de éxito
                        )
                    }
                } else {
                    // The error body is read once here for the log; the message shown to the user
                    // carries only the HTTP code.
                    Log.e(TAG, "Error en llamada API. Código: ${response.code()}, Error: ${response.errorBody()?.string() ?: "Sin cuerpo de error"}")
                    Log.e(TAG, "Headers enviados: ${response.raw().request.headers.names()}")
                    Log.e(TAG, "URL: ${response.raw().request.url}")
                    Log.e(TAG, "Método: ${response.raw().request.method}")
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Error al cargar tipos de chip: ${response.code()}"
                        )
                    }
                }
            } catch (e: Exception) {
                // Covers network failures and any exception while parsing or saving. The message
                // falls back to "Desconocido" when the exception has no localized message.
                Log.e(TAG, "Excepción al cargar tipos de chip", e)
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Error de conexión: ${e.localizedMessage ?: "Desconocido"}"
                    )
                }
            }
        }
    }
    
    /**
     * Workshop used by validarPlaca to compare against the vehicle's idTaller; while it is 0 that
     * comparison is skipped.
     */
    fun setTallerId(id: Int) {
        _state.update { it.copy(tallerId = id) }
    }
    
    /**
     * Any edit to the plate undoes an earlier validation, so asignarChip refuses until
     * validarPlaca succeeds again. vehiculoId and vehiculoInfo keep their previous values here.
     */
    fun onPlacaChange(placa: String) {
        _state.update {
            it.copy(
                placa = placa, 
                placaValidada = false,
                idInspeccionAbierta = null
            )
        }
    }
    
    /**
     * An empty plate is rejected at once without a request. Otherwise the lookup ends in one of
     * four outcomes: vehicle not found, no open inspection, wrong workshop, or validated. Only the
     * last sets placaValidada to true. Every path clears isValidatingPlaca.
     */
    fun validarPlaca() {
        if (_state.value.placa.isEmpty()) {
            _state.update { it.copy(errorMessage = "Debe ingresar una placa") }
            return
        }
        
        viewModelScope.launch {
            try {
                _state.update { it.copy(isValidatingPlaca = true, errorMessage = null) }
                
                // Datos para la solicitud a la API - idEnt siempre es 3
                val request = mapOf(
                    "idEnt" to "3",
                    "placa" to _state.value.placa
                )
                
                Log.d(TAG, "=== VALIDACIÓN DE PLACA ===")
                Log.d(TAG, "Endpoint consultado: POST /vehiculos/viewplaca")
                Log.d(TAG, "JSON enviado: ${Gson().toJson(request)}")
                
                // The same text is used as both plate and VIN filter later, because the request
                // carries only one field.
                val response = ApiClient.apiService.getVehiculos(request)
                
                Log.d(TAG, "Código de respuesta HTTP: ${response.code()}")
                
                if (response.isSuccessful) {
                    val vehiculoResponse = response.body()
                    Log.d(TAG, "JSON recibido: ${Gson().toJson(vehiculoResponse)}")
                    
                    // The body carries its own statusCode, so an HTTP 2xx can still be a failure.
                    // Any code other than 200, or a null body, goes to the mapping in the else
                    // branch.
                    if (vehiculoResponse != null && vehiculoResponse.statusCode == 200) {
                        val vehiculos = vehiculoResponse.result
                        
                        // Buscar el vehículo por placa o VIN
                        val vehiculoEncontrado = vehiculos.find { 
                            // The first vehicle whose plate or VIN equals the input, ignoring
                            // case, is used. Typing "abc123" matches a vehicle with plate
                            // "ABC123".
                            it.placa.equals(_state.value.placa, ignoreCase = true) || 
                            it.vin.equals(_state.value.placa, ignoreCase = true) 
                        }
                        
                        if (vehiculoEncontrado != null) {
                            // Short description shown to the user, built as brand, model and type
                            // name, for example "Marca Modelo - Tipo".
                            val vehiculoInfo = "${vehiculoEncontrado.nomMarca} ${vehiculoEncontrado.modelo} - ${vehiculoEncontrado.nomTip}"
                            Log.d(TAG, "Vehículo encontrado: ID=${vehiculoEncontrado.idVeh}, Placa=${vehiculoEncontrado.placa}, Marca=${vehiculoEncontrado.nomMarca}, Modelo=${vehiculoEncontrado.modelo}")
                            Log.d(TAG, "idInspeccionAbierta: ${vehiculoEncontrado.idInspeccionAbierta}")
                            
                            // Si es null, mostrar alerta y no validar
                            if (vehiculoEncontrado.idInspeccionAbierta == null) {
                                // The vehicle is remembered in vehiculoId and vehiculoInfo so the
                                // UI can show it, but placaValidada stays false, so asignarChip
                                // will still refuse.
                                Log.w(TAG, "No hay inspección abierta para el vehículo")
                                _state.update {
                                    it.copy(
                                        placaValidada = false,
                                        vehiculoId = vehiculoEncontrado.idVeh,
                                        vehiculoInfo = vehiculoInfo,
                                        idInspeccionAbierta = null,
                                        isValidatingPlaca = false,
                                        errorMessage = "🚗 ¡Vehículo Encontrado!\n\n⚠️ Ups, falta un paso importante\nEste vehículo aún no tiene una inspección activa (Pre-revisión) registrada.\n\n📋 Pasos a seguir:\n1. Ingresa a la plataforma web Autocert\n2. Crea una nueva certificación para esta placa\n3. ¡Vuelve aquí para asignar el chip!\n\n💡 ¡Casi terminamos! Solo falta ese registro previo."
                                    )
                                }
                                return@launch
                            }
                            
                            // Si el vehículo tiene taller y no coincide con el taller actual, mostrar alerta
                            if (vehiculoEncontrado.idTaller != null && _state.value.tallerId != 0 && 
                                (vehiculoEncontrado.idTaller == null || vehiculoEncontrado.idTaller != _state.value.tallerId)) {
                                
                                // The block applies only when the vehicle has a workshop and
                                // tallerId is not 0. Example: vehicle workshop 12 with current
                                // tallerId 7 is blocked; tallerId 0 lets it through. The open
                                // inspection id is kept, but placaValidada stays false.
                                Log.w(TAG, "Taller incorrecto: Vehículo en ${vehiculoEncontrado.idTaller}, Actual: ${_state.value.tallerId}")
                                
                                _state.update {
                                    it.copy(
                                        placaValidada = false,
                                        vehiculoId = vehiculoEncontrado.idVeh,
                                        vehiculoInfo = vehiculoInfo,
                                        idInspeccionAbierta = vehiculoEncontrado.idInspeccionAbierta,
                                        isValidatingPlaca = false,
                                        errorMessage = "✅ ¡Vehículo listo para asignación!\n\n📍 Detalle de Ubicación\nNotamos que estás intentando asignar el chip desde una ubicación diferente al taller registrado para este vehículo.\n\n🏢 Acción Requerida:\nPor favor, desplázate a las instalaciones del taller correspondiente para completar la asignación.\n\n🛡️ Esto nos ayuda a mantener la seguridad y trazabilidad del proceso."
                                    )
                                }
                                return@launch
                            }
                            
                            // Todo bien, validación exitosa
                            _state.update {
                                // Only path that sets placaValidada to true; vehiculoId is
                                // non-null here, which is the other condition asignarChip checks.
                                it.copy(
                                    placaValidada = true,
                                    vehiculoId = vehiculoEncontrado.idVeh,
                                    vehiculoInfo = vehiculoInfo,
                                    idInspeccionAbierta = vehiculoEncontrado.idInspeccionAbierta,
                                    isValidatingPlaca = false,
                                    errorMessage = null
                                )
                            }
                            
                            Log.d(TAG, "Vehículo validado: ID=${vehiculoEncontrado.idVeh}, Info=${vehiculoInfo}, IdInspeccionAbierta=${vehiculoEncontrado.idInspeccionAbierta}")
                        } else {
                            // No vehicle in the result matches. The vehicle fields are all cleared
                            // so no earlier match can be used by asignarChip.
                            Log.d(TAG, "Placa/VIN '${_state.value.placa}' no encontrada en la lista de vehículos")
                            _state.update {
                                it.copy(
                                    placaValidada = false,
                                    vehiculoId = null,
                                    vehiculoInfo = null,
                                    idInspeccionAbierta = null,
                                    isValidatingPlaca = false,
                                    errorMessage = "Placa/VIN no encontrada en el sistema"
                                )
                            }
                        }
                    } else {
                        // Uses the same code-to-message table as the HTTP branch, applied to the
                        // body's statusCode. With a null body the code is null and the message
                        // ends in "null".
                        Log.d(TAG, "Error del servidor: StatusCode=${vehiculoResponse?.statusCode}")
                        // Manejar errores específicos del servidor
                        val errorMessage = when (vehiculoResponse?.statusCode) {
                            404 -> "Vehículo no encontrado: La placa ingresada no existe en el sistema."
                            401, 403 -> "Sin autorización para consultar este vehículo."
                            500, 502, 503, 504 -> "Error en el servidor. Intente nuevamente más tarde."
                            else -> "Error en la respuesta del servidor: ${vehiculoResponse?.statusCode}"
                        }
                        _state.update {
                            it.copy(
                                isValidatingPlaca = false,
                                errorMessage = errorMessage
                            )
                        }
                    }
                } else {
                    // Non-2xx HTTP response. The error body is only logged, and the user message
                    // is picked from the HTTP code, e.g. 503 gives the retry-later text.
                    val errorBody = response.errorBody()?.string()
                    Log.d(TAG, "Error HTTP: ${response.code()} - ${response.message()}")
                    Log.d(TAG, "JSON de error recibido: $errorBody")
                    // Manejar errores específicos HTTP usando códigos nativos
                    val errorMessage = when (response.code()) {
                        404 -> "Vehículo no encontrado: La placa ingresada no existe en el sistema."
                        401, 403 -> "Sin autorización para consultar este vehículo."
                        500, 502, 503, 504 -> "Error en el servidor. Intente nuevamente más tarde."
                        else -> "Error al consultar vehículos: ${response.code()}"
                    }
                    _state.update {
                        it.copy(
                            isValidatingPlaca = false,
                            errorMessage = errorMessage
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a failure to reach the server, ends validation with a
                // connection message; placaValidada is left as it was.
                Log.e(TAG, "Excepción durante validación: ${e.javaClass.simpleName} - ${e.localizedMessage}")
                Log.e(TAG, "Error al validar placa", e)
                _state.update {
                    it.copy(
                        isValidatingPlaca = false,
                        errorMessage = "Error de conexión: ${e.localizedMessage ?: "Desconocido"}"
                    )
                }
            }
        }
    }
    
    /**
     * Every type change clears chipId, because IDs are checked per type in asignarChip. If an NFC
     * read is active and the new type's name, uppercased, is not "NFC", reading is also stopped in
     * both the state and nfcManager. Otherwise isReadingNfc is left as it was.
     */
    fun onChipTypeSelected(chipType: ChipType) {
        // Si ya estamos en modo de lectura NFC y se cambia el tipo de chip a uno que no es NFC,
        // detener la lectura y limpiar el campo
        if (_state.value.isReadingNfc && chipType.nombre.uppercase() != "NFC") {
            Log.d(TAG, "Deteniendo lectura NFC porque se cambió a tipo de chip: ${chipType.nombre}")
            _state.update {
                it.copy(
                    chipId = "", // Limpiar el campo para el nuevo tipo de chip
                    selectedChipType = chipType,
                    isReadingNfc = false
                )
            }
            nfcManager.disableReading()
        } else {
            // Caso normal - solo actualizar el tipo de chip seleccionado y limpiar el campo
            _state.update {
                it.copy(
                    chipId = "", // Limpiar el campo para el nuevo tipo de chip
                    selectedChipType = chipType
                )
            }
        }
    }
    
    /**
     * Typed or pasted input passes through ChipIdFormatter.format before it is stored. The field
     * always holds the formatted form, not the raw input.
     */
    fun onChipIdChange(chipId: String) {
        Log.d(TAG, "⭐⭐ URGENTE! onChipIdChange llamado con ID: $chipId")
        
        // Formatear el ID con ChipIdFormatter
        val formattedChipId = ChipIdFormatter.format(chipId)
        
        // Asignar directamente sin tiempo de retraso
        _state.value = _state.value.copy(chipId = formattedChipId)
        Log.d(TAG, "⭐⭐ URGENTE! Estado después de onChipIdChange: chipId=${_state.value.chipId}")
    }
    
    /**
     * Checks run in a fixed order, and the first failure sets errorMessage and returns without a
     * request: plate present, plate validated with a vehicle id, chip type selected, chipId not
     * blank, chipId valid for the type. Only after all pass is the request launched.
     */
    fun asignarChip() {
        if (_state.value.placa.isEmpty()) {
            _state.update { it.copy(errorMessage = "Debe ingresar una placa") }
            return
        }
        
        if (!_state.value.placaValidada || _state.value.vehiculoId == null) {
            _state.update { it.copy(errorMessage = "Debe validar la placa primero") }
            return
        }
        
        if (_state.value.selectedChipType == null) {
            _state.update { it.copy(errorMessage = "Debe seleccionar un tipo de chip") }
            return
        }
        
        // Blank also covers an ID made only of spaces.
        if (_state.value.chipId.isNullOrBlank()) {
            _state.update { it.copy(errorMessage = "Debe ingresar el ID del chip") }
            return
        }
        
        // Validar el ID del chip según su tipo
        if (!ChipIdFormatter.isValidForChipType(_state.value.chipId, _state.value.selectedChipType?.nombre)) {
            // Only the message text depends on the type name; the check itself is done by
            // ChipIdFormatter.isValidForChipType. The name "IBUTTON", compared in uppercase, picks
            // the fixed-length message.
            val chipTypeName = _state.value.selectedChipType?.nombre?.uppercase()
            val errorMsg = if (chipTypeName == "IBUTTON") {
                "El ID del chip iButton debe tener exactamente 16 caracteres"
            } else {
                "El ID del chip debe tener al menos 5 caracteres"
            }
            
            _state.update { it.copy(errorMessage = errorMsg) }
            return
        }
        
        viewModelScope.launch {
            try {
                _state.update { it.copy(isLoading = true, errorMessage = null) }
                
                // vehiculoId is sent as its string form, e.g. 57 becomes "57"; selectedChipType
                // was checked for null before the launch.
                val request = UpdateChipRequest(
                    idVeh = _state.value.vehiculoId.toString(),
                    idTipChip = _state.value.selectedChipType!!.id,
                    chips = _state.value.chipId
                )
                
                Log.d(TAG, "=== ASIGNAR CHIP - DATOS ENVIADOS ===")
                Log.d(TAG, "URL: https://backend.autocert.example/app/public/api/vehiculos/updatechip")
                Log.d(TAG, "Request Body: {")
                Log.d(TAG, "  idVeh: ${request.idVeh}")
                Log.d(TAG, "  idTipChip: ${request.idTipChip}")
                Log.d(TAG, "  chips: ${request.chips}")
                Log.d(TAG, "}")
                Log.d(TAG, "========================================")
                
                Log.d(TAG, "Enviando solicitud de actualización: $request")
                val response = ApiClient.apiService.updateChip(request)
                
                Log.d(TAG, "=== ASIGNAR CHIP - RESPUESTA RECIBIDA ===")
                Log.d(TAG, "HTTP Status Code: ${response.code()}")
                Log.d(TAG, "HTTP Status Message: ${response.message()}")
                Log.d(TAG, "Response Headers: ${response.headers()}")
                
                if (response.isSuccessful) {
                    val body = response.body()
                    Log.d(TAG, "Response Body: {")
                    Log.d(TAG, "  statusCode: ${body?.statusCode}")
                    Log.d(TAG, "  message: ${body?.message}")
                    Log.d(TAG, "  messageAsString: ${body?.messageAsString}")
                    Log.d(TAG, "}")
                    
                    // Success needs both an HTTP 2xx and statusCode 200 in the body.
                    // asignacionExitosa stays true until resetState clears it.
                    if (body != null && body.statusCode == 200) {
                        _state.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = null,
                                asignacionExitosa = true
                            )
                        }
                        Log.d(TAG, "Chip asignado exitosamente")
                        Log.d(TAG, "RESULTADO: Asignación exitosa")
                    } else {
                        // Mensaje devuelto por el servidor
                        val realMessage = body?.messageAsString ?: "Error desconocido"
                        
                        _state.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = "Error al asignar chip: ${realMessage}"
                            )
                        }
                        Log.d(TAG, "RESULTADO: Error en respuesta - StatusCode: ${body?.statusCode}")
                    }
                } else {
                    // For non-2xx responses only the HTTP code reaches the user; the error body is
                    // logged.
                    val errorBody = response.errorBody()?.string()
                    Log.d(TAG, "Error Body: $errorBody")
                    Log.d(TAG, "RESULTADO: Error HTTP - Code: ${response.code()}")
                    
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Error en la solicitud: ${response.code()}"
                        )
                    }
                }
                Log.d(TAG, "===========================================")
            } catch (e: Exception) {
                // Exceptions end loading and show a connection message; asignacionExitosa is not
                // changed.
                Log.e(TAG, "Error al asignar chip", e)
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Error de conexión: ${e.localizedMessage ?: "Desconocido"}"
                    )
                }
            }
        }
    }
    
    /**
     * Clears the vehicle and chip fields, the iButton list and the success flag. It leaves
     * tallerId, chipTypes, selectedChipType, isLoading, isReadingNfc and showChipTypesLoadedToast
     * as they are. It does not touch lecturaIButtonJob or nfcManager.
     */
    fun resetState() {
        _state.update {
            it.copy(
                placa = "",
                placaValidada = false,
                vehiculoId = null,
                vehiculoInfo = null,
                idInspeccionAbierta = null,
                chipId = "",
                isValidatingPlaca = false,
                errorMessage = null,
                isReadingIButton = false,
                iButtonDeviceList = emptyList(),
                asignacionExitosa = false
            )
        }
    }
    
    /**
     * Runs for the life of viewModelScope. Each emission of connectionState only checks and logs
     * USB permission; the emitted value and the state flow are not used.
     */
    private fun detectarDispositivosUSB() {
        viewModelScope.launch {
            try {
                iButtonRepository.connectionState.collect { state ->
                    val hasUsbPermissions = iButtonRepository.hasUsbPermission()
                    
                    // Solo verificar si tenemos permisos USB
                    if (hasUsbPermissions) {
                        Log.d(TAG, "Tenemos permisos USB para detectar dispositivos")
                    } else {
                        Log.d(TAG, "⚠️ No hay permisos USB para detectar dispositivos")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error al detectar dispositivos USB: ${e.message}")
            }
        }
    }
    
    /**
     * Lee el ID de un iButton conectado usando IButtonRepository
     */
    fun leerIButtonId() {
        // Flow: clear the earlier result, require a USB device, get permission if missing, start
        // the read, then watch detectedDevices and lastError. Each early exit sets
        // isReadingIButton to false with a message.
        Log.d(TAG, "🏷️ CERTIFICACIÓN - leerIButtonId() llamado por BOTÓN DE USUARIO")
        // Cancelling first stops the collectors of an earlier read, which would otherwise keep
        // writing chipId or errorMessage.
        lecturaIButtonJob?.cancel()
        lecturaIButtonJob = viewModelScope.launch {
            try {
                _state.update {
                    it.copy(
                        errorMessage = null,
                        isReadingIButton = true,
                        iButtonDeviceList = emptyList()
                    )
                }
                
                // Verificar dispositivo USB y permisos
                val hasDevice = iButtonRepository.hasUsbDevice()
                // Without a connected reader nothing is requested from the repository and the read
                // ends here.
                if (!hasDevice) {
                    _state.update {
                        it.copy(
                            isReadingIButton = false,
                            errorMessage = "No hay lector USB conectado. Conecte un lector e intente nuevamente."
                        )
                    }
                    return@launch
                }
                
                // Verificar permisos USB
                val hasPermission = iButtonRepository.hasUsbPermission()
                if (!hasPermission) {
                    Log.d(TAG, "⚠️ CERTIFICACIÓN - Sin permisos USB, intentando solicitar")
                    // Only asked when permission is missing; a false result ends the read with an
                    // error and readIButtons is never called.
                    val permissionGranted = iButtonRepository.requestUsbPermission()
                    
                    if (!permissionGranted) {
                        _state.update {
                            it.copy(
                                isReadingIButton = false,
                                errorMessage = "No hay permisos para el adaptador USB. Otorgue permisos e intente nuevamente."
                            )
                        }
                        Log.d(TAG, "❌ CERTIFICACIÓN - Permisos USB denegados")
                        return@launch
                    }
                    
                    Log.d(TAG, "✅ CERTIFICACIÓN - Permisos USB concedidos")
                }
                
                // Leer iButtons usando el repositorio centralizado
                Log.d(TAG, "Leyendo iButton usando repositorio centralizado")
                Log.d(TAG, "📖 CERTIFICACIÓN - Ejecutando iButtonRepository.readIButtons()")
                
                // Starts the read. Results do not come back from this call; they arrive through
                // detectedDevices and lastError, which are collected below.
                iButtonRepository.readIButtons()
                
                // Observar dispositivos detectados (en su propia corrutina, para que el
                // observador de errores de abajo también corra)
                launch { iButtonRepository.detectedDevices.collectLatest { devices ->
                    if (devices.isNotEmpty()) {
                        // An empty list is ignored, so the read stays active. One device fills
                        // chipId at once. Two or more fill iButtonDeviceList for
                        // seleccionarIButton and leave chipId unchanged.
                        if (devices.size == 1) {
                            // Si solo hay un dispositivo, seleccionarlo automáticamente
                            val rom = devices[0].first
                            // The ROM bytes are the first element of the pair; see
                            // getFormattedRomId for the order used.
                            val chipId = getFormattedRomId(rom)
                            
                            _state.update {
                                it.copy(
                                    chipId = chipId,
                                    isReadingIButton = false,
                                    errorMessage = null
                                )
                            }
                            
                            Log.d(TAG, "iButton detectado automáticamente: $chipId")
                        } else {
                            // Si hay más de uno, mostrar lista para selección
                            _state.update {
                                it.copy(
                                    iButtonDeviceList = devices,
                                    isReadingIButton = false,
                                    errorMessage = "Múltiples dispositivos detectados. Seleccione uno."
                                )
                            }
                        }
                    }
                } }
                
                // Observar errores
                iButtonRepository.lastError.collectLatest { error ->
                    if (!error.isNullOrEmpty() && error != "Lector USB desconectado") {
                        // Empty errors and the disconnect message are ignored; any other error
                        // ends the read and is shown. This collector keeps the job alive until the
                        // next leerIButtonId call or the ViewModel is cleared.
                        _state.update {
                            it.copy(
                                isReadingIButton = false,
                                errorMessage = error
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Rethrown so that cancelling from a new leerIButtonId call or from viewModelScope
                // is not reported to the user as a read error.
                if (e is CancellationException) throw e
                Log.e(TAG, "Error al leer iButton: ${e.message}")
                
                _state.update {
                    it.copy(
                        isReadingIButton = false,
                        errorMessage = "Error al leer iButton: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * With 8 or more bytes, only the first 8 are used, in the order CRC, serial bytes 6 down to 1,
     * family code. Example: 01 11 22 33 44 55 66 AB gives "AB66554433221101", 16 characters. With
     * fewer bytes, all are printed in order, so 0A FF gives "0AFF".
     */
    internal fun getFormattedRomId(rom: ByteArray): String {
        // Con al menos 8 bytes se usan los primeros 8 como ROM del iButton
        if (rom.size >= 8) {
            // Código de familia (byte 0), número de serie (bytes 1-6) y CRC (byte 7)
            val familyCode = String.format("%02X", rom[0].toInt() and 0xFF)
            // Masking with 0xFF treats each byte as unsigned, so byte -1 prints as "FF" and not as
            // a sign-extended value. Each byte always gives two uppercase hex digits.
            val serialPart = rom.sliceArray(1..6).reversedArray().joinToString("") { 
                String.format("%02X", it.toInt() and 0xFF) 
            }
            val crc = String.format("%02X", rom[7].toInt() and 0xFF)
            
            // Formato: CRC + SerialPart + FamilyCode
            return crc + serialPart + familyCode
        }
        
        // Si no cumple con el formato esperado, devolvemos el ID completo
        return rom.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }
    }
    
    /**
     * Selecciona un dispositivo iButton de la lista de dispositivos detectados
     */
    fun seleccionarIButton(index: Int) {
        // An index outside the list is ignored silently. On a valid index only chipId changes; the
        // list and the "several devices" message stay.
        val devices = _state.value.iButtonDeviceList
        if (index >= 0 && index < devices.size) {
            val formattedId = getFormattedRomId(devices[index].first)
            
            _state.update {
                it.copy(
                    chipId = formattedId
                )
            }
            
            Log.d(TAG, "iButton seleccionado: $formattedId")
        }
    }
    
    /**
     * Verifica la disponibilidad de NFC en el dispositivo
     */
    private fun verificarDisponibilidadNFC() {
        // Forzar actualización del estado NFC primero
        try {
            // Refreshes availability before observing, so the first value collected below is
            // current. The forced clear keeps a tag read before this screen opened from landing in
            // chipId.
            nfcManager.updateNfcAvailability()
            // Una etiqueta leída antes de abrir esta pantalla no debe llenar el campo del chip.
            nfcManager.clearPreviousRead(forceClean = true)
            
            // Luego observar los cambios: disponibilidad y la etiqueta leída pasan al estado
            val actualizador = NfcDisponibilidadActualizador(this)
            viewModelScope.launch {
                // Each NFC state goes to the updater, which writes availability and the read tag
                // into the state. collectLatest drops the handling of an older state when a newer
                // one arrives.
                nfcManager.nfcState.collectLatest { state ->
                    Log.d(TAG, "Estado NFC: disponible=${state.isNfcAvailable}, habilitado=${state.isNfcEnabled}")
                    actualizador(state)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error al verificar NFC: ${e.message}")
        }
    }
    
    /**
     * Procesa un intent NFC recibido
     */
    fun processNfcIntent(intent: Intent) {
        // Simplemente marcar que ya no estamos en modo de lectura
        Log.d(TAG, "⭐⭐ ViewModel.processNfcIntent: Intent recibido: ${intent.action}")
        
        // Only these three NFC actions end reading mode. This method does not write chipId. The ID
        // reaches chipId from NfcManager.nfcState through NfcDisponibilidadActualizador.
        if (intent.action == NfcAdapter.ACTION_TAG_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_TECH_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            
            // Only the reading flag changes here. The tag ID arrives separately through nfcState,
            // so the field may update shortly after this call.
            Log.d(TAG, "⭐⭐ ViewModel: Intent NFC válido - esperando actualización desde NfcManager")
            
            // Solo desactivar el modo de lectura
            _state.update { it.copy(isReadingNfc = false) }
            Log.d(TAG, "⭐⭐ ViewModel: Modo lectura desactivado")
        }
    }
    
    /**
     * Inicia la lectura de un tag NFC
     * Activa el modo de lectura
     * 
     * @param reiniciarChipId Si se debe limpiar el campo chipId antes de la lectura
     */
    fun iniciarLecturaNfc(reiniciarChipId: Boolean = true) {
        // Resetear el estado previo para asegurar una lectura limpia
        if (_state.value.isReadingNfc) {
            // Calling again while reading first turns reading off in both the state and
            // nfcManager, so the restart always begins from a stopped reader.
            Log.d(TAG, "⭐⭐ Ya en modo lectura, deteniendo para reiniciar")
            _state.value = _state.value.copy(isReadingNfc = false)
            nfcManager.disableReading()
        }
        
        // Limpiar cualquier estado previo para evitar detección falsa
        nfcManager.clearPreviousRead()
        
        // Si se requiere limpiar el chipId, asegurar que el campo esté vacío antes de iniciar la lectura
        if (reiniciarChipId) {
            // Clearing here means the field can only be filled by the upcoming read. With
            // reiniciarChipId false the old ID stays until a new tag replaces it.
            _state.value = _state.value.copy(chipId = "")
            Log.d(TAG, "Campo chipId limpiado antes de iniciar lectura NFC")
        } else {
            Log.d(TAG, "Manteniendo chipId existente: ${_state.value.chipId}")
        }
        
        // Activar el modo de lectura
        _state.value = _state.value.copy(isReadingNfc = true)
        // Only isReadingNfc is set to true here; on the manager side this method only calls
        // clearPreviousRead and, when restarting, disableReading.
        Log.d(TAG, "⭐⭐ Comenzando lectura NFC...")
        
        Log.d(TAG, "Estado previo de NFC limpiado para evitar menú del sistema")
    }
    
    /**
     * Detiene el modo de lectura NFC pero mantiene el chipId actual
     */
    fun desactivarLecturaNfcConId() {
        // Same effect as detenerLecturaNfc: the flag is cleared and the manager stops reading,
        // while chipId is kept.
        _state.update { it.copy(isReadingNfc = false) }
        Log.d(TAG, "Desactivando lectura NFC manteniendo el chipId: ${_state.value.chipId}")
        nfcManager.disableReading()
    }
    
    /**
     * Detiene el modo de lectura NFC
     */
    fun detenerLecturaNfc() {
        // Turns off the flag and the manager; chipId is not cleared, so an ID already read stays
        // in the field.
        _state.update { it.copy(isReadingNfc = false) }
        Log.d(TAG, "Deteniendo lectura NFC")
        nfcManager.disableReading()
    }
    
    /**
     * Limpia la bandera que indica que se cargaron los tipos de chip
     */
    fun clearChipTypesLoadedToast() {
        // Resets the flag set by a successful load in cargarTiposChipDesdeApi; until then the flag
        // stays true.
        _state.update { it.copy(showChipTypesLoadedToast = false) }
    }
}
