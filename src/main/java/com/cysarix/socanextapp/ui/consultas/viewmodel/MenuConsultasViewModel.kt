/*
 * Backs a query screen that looks up vehicles, cylinders and chips, and fills the search field
 * from iButton and NFC readers. Every value the UI reads is a Compose mutableStateOf property, so
 * each reassignment of searchState or a result field triggers recomposition, and SearchState is
 * always replaced through copy() rather than changed in place. handleSearch reads the selected
 * type and data source and passes the trimmed text to one of the repository-backed search methods.
 * Each of those launches in viewModelScope, raises isSearching, and folds the repository Result
 * into a result property and a searchError. Construction starts two long-lived collectors: one
 * logs the iButton connection state and one mirrors NfcManager state into searchState, while
 * leerIButtonId and the NFC methods put a read ID into searchText for a later search.
 */
package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.content.Context
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.NfcReadResult
import com.cysarix.socanextapp.data.models.Chip
import com.cysarix.socanextapp.data.models.CilindroDetalle
import com.cysarix.socanextapp.data.models.SimcomResponse
import com.cysarix.socanextapp.data.models.Vehiculo
import com.cysarix.socanextapp.data.repositories.ChipSearchRepository
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManager
import com.cysarix.socanextapp.ui.consultas.models.SearchState
import com.cysarix.socanextapp.ui.consultas.repository.CilindroSearchRepository
import com.cysarix.socanextapp.ui.consultas.repository.SimcomVehiculoRepository
import com.cysarix.socanextapp.ui.consultas.repository.VehiculoSearchRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Receives its repositories, the NFC manager and a Context through the constructor; the Context is
 * used only by diagnosticarDispositivosUSB, to reach the USB system service and to build a
 * UsbDeviceManager.
 */
class MenuConsultasViewModel(
    private val vehiculoRepository: VehiculoSearchRepository,
    private val cilindroRepository: CilindroSearchRepository,
    private val chipRepository: ChipSearchRepository,
    private val simcomRepository: SimcomVehiculoRepository,
    private val iButtonRepository: IButtonRepository,
    private val nfcManager: NfcManager,
    private val context: Context
) : ViewModel() {
    
    companion object {
        /**
         * Single log tag shared by the search, iButton, NFC and USB log lines of this class, so
         * filtering on it shows all of them together.
         */
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }
    
    private val gson = Gson()
    
    // Estados principales para la búsqueda
    var searchState by mutableStateOf(SearchState())
        /**
         * The getter is public and the setter is internal, so code in the same module may replace
         * the whole state. Each update here copies the current value just before assigning, so
         * fields owned by other methods, such as the NFC flags, survive.
         */
        internal set
    
    // Inicializar el sistema automáticamente
    init {
        // Detectar dispositivos USB al iniciar
        detectarDispositivosUSB()
        
        // Verificar disponibilidad de NFC
        verificarDisponibilidadNFC()
    }
    
    // Estados específicos para resultados de búsqueda
    var vehiculoResult by mutableStateOf<Vehiculo?>(null)
        /**
         * Property initializers and init blocks run in source order, so the init block above runs
         * while searchState already exists but this and the following result properties are not
         * yet set; the coroutines it starts only write searchState.
         */
        private set
        
    /**
     * Set only by buscarCilindro. Both buscarVehiculo and buscarCilindro clear it before their
     * request, so a new vehicle search drops an old cylinder result and vice versa.
     */
    var cilindroResult by mutableStateOf<CilindroDetalle?>(null)
        private set
        
    /**
     * Holds the chip whose estado is 0 from the last chip search, or null when that search found
     * only inactive chips, found none, or failed.
     */
    var chipResult by mutableStateOf<Chip?>(null)
        private set
        
    /**
     * The type allows null, but the initial value and every assignment in this class use a
     * non-null list; after a failed or empty search it is an empty list.
     */
    var chipHistory by mutableStateOf<List<Chip>?>(emptyList())
        private set
        
    /**
     * Filled only by buscarVehiculoSimcom; it can be null even after a successful call, since the
     * response itself is checked for null there.
     */
    var simcomResult by mutableStateOf<SimcomResponse?>(null)
        private set
        
    // Estado para la fuente de datos seleccionada
    var selectedDataSource by mutableStateOf<String?>(null)
        /**
         * Null until setDataSource is called; handleSearch treats null and any unrecognised value
         * like SOCANEXT.
         */
        private set
        
    // Función para establecer la fuente de datos seleccionada
    fun setDataSource(dataSource: String) {
        // Stored as given, without normalising case. handleSearch matches exactly "SOCANEXT",
        // "SICOM" and "sicom", so a value such as "Sicom" falls to the default SOCANEXT branch.
        selectedDataSource = dataSource
        Log.d(TAG, "Fuente de datos establecida: $dataSource")
    }
    
    // Funciones para actualizar el estado de búsqueda
    fun updateSearchType(searchType: String) {
        // Changing the type blanks the text and then drops every previous result and error, so a
        // serial typed for one type is not searched as another.
        searchState = searchState.copy(selectedSearchType = searchType, searchText = "")
        // Limpiar resultados cuando cambia el tipo de búsqueda
        clearSearchResults()
    }
    
    fun updateSearchText(text: String) {
        // Stores the raw text; trimming happens later, in handleSearch.
        searchState = searchState.copy(searchText = text)
    }
    
    fun updateDropdownExpanded(expanded: Boolean) {
        searchState = searchState.copy(isDropdownExpanded = expanded)
    }
    
    fun updateDevelopmentDialog(show: Boolean) {
        searchState = searchState.copy(showDevelopmentDialog = show)
    }
    
    fun updateSearchPanelExpanded(expanded: Boolean) {
        // isSearchPanelExpanded is also set to false by buscarVehiculo and buscarCilindro after a
        // success, so the panel folds when a result arrives.
        searchState = searchState.copy(isSearchPanelExpanded = expanded)
    }
    
    // Función para buscar vehículo en SICOM
    fun buscarVehiculoSimcom(placa: String) {
        // A blank plate returns before any state changes. The plate is not trimmed here;
        // handleSearch trims it first, but other callers pass it as is.
        if (placa.isBlank()) return
        
        Log.d(TAG, "🔍 === INICIANDO BÚSQUEDA DE VEHÍCULO EN SICOM (VIEWMODEL) ====")
        Log.d(TAG, "🔍 Placa recibida: '$placa'")
        Log.d(TAG, "🔍 Fuente de datos seleccionada: SICOM")
        Log.d(TAG, "🔍 Thread actual: ${Thread.currentThread().name}")
        Log.d(TAG, "🔍 Estado inicial - isSearching: ${searchState.isSearching}, searchError: ${searchState.searchError}")
        
        // The work is cancelled with the ViewModel. The outer try/catch makes sure isSearching is
        // lowered even when processing the result throws, and the finally only logs.
        viewModelScope.launch {
            try {
                Log.d(TAG, "🔍 [PASO 1] Actualizando estado inicial...")
                // isSearching goes up and any old error is cleared before the network call;
                // simcomResult keeps its previous value until the call returns.
                searchState = searchState.copy(
                    isSearching = true,
                    searchError = null
                )
                Log.d(TAG, "🔍 [PASO 1] ✅ Estado actualizado - isSearching: ${searchState.isSearching}")
                
                Log.d(TAG, "🔍 [PASO 2] Preparando llamada a SimcomVehiculoRepository...")
                Log.d(TAG, "🔍 [PASO 2] Repository instance: ${simcomRepository::class.java.simpleName}")
                Log.d(TAG, "🔍 [PASO 2] Repository hashCode: ${simcomRepository.hashCode()}")
                
                Log.d(TAG, "🔍 [PASO 3] Ejecutando simcomRepository.buscarVehiculo('$placa')...")
                // The repository returns a Kotlin Result, so request failures normally arrive in
                // onFailure rather than as exceptions.
                val result = simcomRepository.buscarVehiculo(placa)
                Log.d(TAG, "🔍 [PASO 3] ✅ Llamada completada, procesando resultado...")
                Log.d(TAG, "🔍 [PASO 3] Tipo de resultado: ${result::class.java.simpleName}")
                Log.d(TAG, "🔍 [PASO 3] Es éxito: ${result.isSuccess}, Es fallo: ${result.isFailure}")
                
                // fold runs exactly one of the two lambdas. An exception thrown inside either
                // lambda propagates out of fold to the outer catch.
                result.fold(
                    onSuccess = { response ->
                        try {
                            Log.d(TAG, "🔍 [ÉXITO] === PROCESANDO RESPUESTA EXITOSA ===")
                            Log.d(TAG, "🔍 [ÉXITO] Tipo de respuesta: ${response?.let { it::class.java.simpleName }}")
                            Log.d(TAG, "🔍 [ÉXITO] Respuesta nula: ${response == null}")
                            
                            // These fields are read only for logging; a null response skips them
                            // and is still stored below.
                            if (response != null) {
                                Log.d(TAG, "🔍 [ÉXITO] Success: ${response.success}")
                                Log.d(TAG, "🔍 [ÉXITO] Code: ${response.code}")
                                Log.d(TAG, "🔍 [ÉXITO] Message: ${response.message}")
                                Log.d(TAG, "🔍 [ÉXITO] Data nulo: ${response.data == null}")
                                // Counts datosVehiculo entries for the log only; a null data or
                                // null list counts as 0.
                                val dataCount = response.data?.datosVehiculo?.size ?: 0
                                Log.d(TAG, "🔍 [ÉXITO] Datos del vehículo: $dataCount registros")
                            }
                            
                            Log.d(TAG, "🔍 [ÉXITO] Asignando simcomResult...")
                            // The response is stored even when its own success flag is false; only
                            // the Result failure path sets searchError.
                            simcomResult = response
                            Log.d(TAG, "🔍 [ÉXITO] ✅ simcomResult asignado")
                            
                            Log.d(TAG, "🔍 [ÉXITO] Limpiando vehiculoResult...")
                            // Clears a previous SOCANEXT vehicle so it does not stay next to the
                            // SICOM data; cilindroResult and the chip fields are left as they are.
                            vehiculoResult = null
                            Log.d(TAG, "🔍 [ÉXITO] ✅ vehiculoResult limpiado")
                            
                            Log.d(TAG, "🔍 [ÉXITO] Actualizando estado final...")
                            searchState = searchState.copy(
                                isSearching = false,
                                searchError = null
                            )
                            Log.d(TAG, "🔍 [ÉXITO] ✅ Estado final actualizado - isSearching: ${searchState.isSearching}")
            
                        } catch (e: Exception) {
                            Log.e(TAG, "🔍 [ÉXITO] ❌ ERROR al procesar respuesta exitosa: ${e.message}")
                            Log.e(TAG, "🔍 [ÉXITO] ❌ Tipo de excepción: ${e::class.java.simpleName}")
                            Log.e(TAG, "🔍 [ÉXITO] ❌ Stack trace:", e)
                            // Rethrowing hands the exception to the outer catch, which sets
                            // searchError and nulls simcomResult, so a half-processed success
                            // still ends with isSearching false.
                            throw e // Re-lanzar para que se capture en el catch exterior
                        }
                    },
                    onFailure = { error ->
                        Log.e(TAG, "🔍 [ERROR] === PROCESANDO RESPUESTA DE ERROR ===")
                        Log.e(TAG, "🔍 [ERROR] Mensaje: ${error.message}")
                        
                        val errorMessage = error.message ?: "Error desconocido en SICOM"
                        Log.e(TAG, "🔍 [ERROR] Mensaje final procesado: '$errorMessage'")
                        
                        searchState = searchState.copy(
                            isSearching = false,
                            searchError = errorMessage
                        )
                        simcomResult = null
                        Log.d(TAG, "🔍 [ERROR] ✅ Estado actualizado con error")
                    }
                )
                Log.d(TAG, "🔍 [PASO 4] ✅ Procesamiento de resultado completado")
                
            } catch (e: Exception) {
                // Reached by exceptions from the repository call itself as well as by the rethrow
                // from the success lambda.
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Error inesperado en buscarVehiculoSimcom()")
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Mensaje: ${e.message}")
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Tipo: ${e::class.java.simpleName}")
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Causa: ${e.cause?.message}")
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Thread: ${Thread.currentThread().name}")
                Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Stack trace completo:", e)
                
                // Intentar actualizar el estado de error
                try {
                    Log.d(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] Intentando actualizar estado de error...")
                    // Leaves the same state as the failure path, with a different fallback text.
                    // It has its own try so that a failure here is only logged and does not escape
                    // the coroutine.
                    searchState = searchState.copy(
                        isSearching = false,
                        searchError = e.message ?: "Error crítico desconocido en SICOM"
                    )
                    simcomResult = null
                    Log.d(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] ✅ Estado de error actualizado")
                } catch (stateError: Exception) {
                    Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] ❌ ERROR al actualizar estado: ${stateError.message}")
                    Log.e(TAG, "🔍 ❌ [EXCEPCIÓN CRÍTICA] ❌ Stack trace de estado:", stateError)
                }
            } finally {
                Log.d(TAG, "🔍 === FIN BÚSQUEDA DE VEHÍCULO EN SICOM (VIEWMODEL) ====")
                Log.d(TAG, "🔍 Estado final - isSearching: ${searchState.isSearching}")
                Log.d(TAG, "🔍 Estado final - hasError: ${searchState.searchError != null}")
                Log.d(TAG, "🔍 Estado final - errorMessage: ${searchState.searchError}")
                // Runs after the success, failure and exception paths alike; it only logs and
                // changes no state.
                val simcomStatus = if(simcomResult != null) "NO NULO" else "NULO"
                Log.d(TAG, "🔍 simcomResult final: $simcomStatus")
            }
        }
    }
    
    // Función para buscar vehículo
    fun buscarVehiculo(placaOVin: String) {
        // Blank input returns before any state change. The value is trimmed before it reaches the
        // repository, so " ABC123 " is sent as "ABC123".
        if (placaOVin.isBlank()) return
        
        viewModelScope.launch {
            // Vehicle and cylinder results are cleared before the request, so no stale result
            // shows while isSearching is true; simcomResult and the chip fields are not touched.
            searchState = searchState.copy(isSearching = true, searchError = null)
            vehiculoResult = null
            cilindroResult = null
            
            // On success the vehicle is stored and the panel collapses. On failure the error
            // message, which may be null, becomes searchError and the panel stays as it was.
            vehiculoRepository.buscarVehiculo(placaOVin.trim()).fold(
                onSuccess = { vehiculo ->
                    vehiculoResult = vehiculo
                    searchState = searchState.copy(
                        isSearching = false, 
                        searchError = null,
                        isSearchPanelExpanded = false // Contraer panel tras éxito
                    )
                },
                onFailure = { error ->
                    searchState = searchState.copy(
                        isSearching = false, 
                        searchError = error.message
                    )
                }
            )
        }
    }
    
    // Función para buscar cilindro
    fun buscarCilindro(serial: String) {
        // Follows the same steps as buscarVehiculo: blank input returns early, the serial is
        // trimmed, and both vehicle and cylinder results are cleared before the request.
        if (serial.isBlank()) return
        
        viewModelScope.launch {
            searchState = searchState.copy(isSearching = true, searchError = null)
            vehiculoResult = null
            cilindroResult = null
            
            // A success stores the cylinder and collapses the panel; a failure leaves both results
            // null and shows the error message.
            cilindroRepository.buscarCilindro(serial.trim()).fold(
                onSuccess = { cilindro ->
                    cilindroResult = cilindro
                    searchState = searchState.copy(
                        isSearching = false, 
                        searchError = null,
                        isSearchPanelExpanded = false // Contraer panel tras éxito
                    )
                },
                onFailure = { error ->
                    searchState = searchState.copy(
                        isSearching = false, 
                        searchError = error.message
                    )
                }
            )
        }
    }
    
    // Función para realizar la búsqueda con cualquier tipo seleccionado
    fun handleSearch() {
        // Trims once here, so every branch below receives the trimmed text; whitespace-only input
        // returns without changing state or logging.
        val searchText = searchState.searchText.trim()
        if (searchText.isBlank()) return
        
        Log.d(TAG, "=== INICIANDO handleSearch() ===")
        Log.d(TAG, "Texto de búsqueda: '$searchText'")
        Log.d(TAG, "Tipo de búsqueda: '${searchState.selectedSearchType}'")
        Log.d(TAG, "Fuente de datos seleccionada: '$selectedDataSource'")
        
        // Dispatch is an exact string match on selectedSearchType. For example, type "Vehiculo"
        // with source "SICOM" and text " ABC123 " calls buscarVehiculoSimcom("ABC123"), while the
        // same type with no source selected goes to buscarVehiculo.
        when (searchState.selectedSearchType) {
            "Vehiculo" -> {
                Log.d(TAG, "Entrando en búsqueda de vehículo...")
                // Verificar la fuente de datos seleccionada
                when (selectedDataSource) {
                    "SOCANEXT" -> {
                        Log.d(TAG, "🔄 Llamando a buscarVehiculo() para SOCANEXT")
                        buscarVehiculo(searchText)
                    }
                    "SICOM" -> {
                        Log.d(TAG, "🔄 Llamando a buscarVehiculoSimcom() para SICOM")
                        buscarVehiculoSimcom(searchText)
                    }
                    "sicom" -> {
                        Log.d(TAG, "🔄 Llamando a buscarVehiculoSimcom() para sicom (minúsculas)")
                        buscarVehiculoSimcom(searchText)
                    }
                    else -> {
                        Log.d(TAG, "⚠️ Fuente no reconocida ('$selectedDataSource'), usando SOCANEXT por defecto")
                        // Por defecto usar API principal
                        buscarVehiculo(searchText)
                    }
                }
            }
            "Cilindro" -> {
                buscarCilindro(searchText)
            }
            "NFC" -> {
                // NFC and ID ROM searches share the chip lookup, since both readers leave a chip
                // identifier in the search text.
                buscarChip(searchText)  // NFC también usa ID ROM
            }
            "IDROM", "ID ROM" -> {
                buscarChip(searchText)
            }
            else -> {
                // An unknown type sets an error without launching anything; isSearching is written
                // false even though this path never raised it.
                searchState = searchState.copy(
                    isSearching = false,
                    searchError = "Tipo de búsqueda no soportado"
                )
            }
        }
        
        // The searches above run in launched coroutines, so this line can print before their
        // results arrive.
        Log.d(TAG, "=== FIN handleSearch() ===")
    }
    
    // Función para buscar chip
    fun buscarChip(serial: String) {
        // Blank serials return early. Unlike buscarVehiculo, the serial is not trimmed here,
        // though handleSearch has already trimmed it.
        if (serial.isBlank()) return
        
        Log.d(TAG, "=== INICIANDO BÚSQUEDA DE CHIP EN VIEWMODEL ====")
        Log.d(TAG, "Número de serie/ID recibido: '$serial'")
        Log.d(TAG, "Tipo de búsqueda: ${searchState.selectedSearchType}")
        
        viewModelScope.launch {
            try {
                // Only isSearching and the error are reset; the previous chipResult and
                // chipHistory stay visible until the call returns.
                searchState = searchState.copy(isSearching = true, searchError = null)
                Log.d(TAG, "Preparando llamada a ChipSearchRepository.searchChipsBySerial()")
                
                // Se envía el serial tal como se recibe
                val serialFormateado = serial
                Log.d(TAG, "Serial formateado: '$serialFormateado'")
                
                // The Result holds a list of chips; an empty list counts as success here but is
                // turned into a user-facing error below.
                chipRepository.searchChipsBySerial(serialFormateado).fold(
                    onSuccess = { chips ->
                        Log.d(TAG, "[EXITO] Búsqueda completada con éxito")
                        Log.d(TAG, "Cantidad de chips encontrados: ${chips.size}")
                        
                        if (chips.isNotEmpty()) {
                            // Separar chip activo (estado = 0) e historial
                            val chipActivo = chips.find { it.estado == 0 }
                            // find takes the first chip with estado 0, and filter keeps every
                            // other chip as history. For example, estados [1, 0, 2] give
                            // chipResult = the second chip and history = the first and third; [1,
                            // 2] give chipResult null with both in history. If several chips have
                            // estado 0, only the first is kept, and the rest appear in neither
                            // field.
                            val historial = chips.filter { it.estado != 0 }
                            
                            Log.d(TAG, "Chip activo (estado 0): ${chipActivo != null}")
                            if (chipActivo != null) {
                                Log.d(TAG, "  ID: ${chipActivo.id}, Número: '${chipActivo.numero}', Placa: '${chipActivo.placa}'")
                            }
                            Log.d(TAG, "Chips inactivos: ${historial.size}")
                            
                            historial.forEachIndexed { index, chip ->
                                Log.d(TAG, "  [$index] ID: ${chip.id}, Número: '${chip.numero}', Estado: ${chip.estado}, Placa: '${chip.placa}'")
                            }
                            
                            // A non-empty list with no active chip still ends without an error:
                            // chipResult becomes null and only the history is shown.
                            chipResult = chipActivo
                            chipHistory = historial
                            searchState = searchState.copy(isSearching = false, searchError = null)
                            Log.d(TAG, "Estado actualizado con resultados de chips")
                        } else {
                            Log.d(TAG, "[AVISO] No se encontraron chips con el número '$serialFormateado'")
                            // An empty list is reported through searchError, and both chip fields
                            // are reset, so chips from an earlier serial disappear.
                            searchState = searchState.copy(
                                isSearching = false, 
                                searchError = "No se encontraron chips con ese número"
                            )
                            chipResult = null
                            chipHistory = emptyList()
                        }
                    },
                    onFailure = { error ->
                        Log.e(TAG, "[ERROR] Falló búsqueda de chip: ${error.message}")
                        Log.e(TAG, "Detalle del error:", error)
                        
                            val errorMessage = when {
                                // Matching is on the message text. The 404 branch needs the exact
                                // phrase "código 404" and is checked first; the 500 branch matches
                                // "500" anywhere in the message. For example, "Error código 404"
                                // gives the not-found text, "HTTP 500" gives the server text, and
                                // anything else shows the raw message or "Error desconocido".
                                error.message?.contains("código 404") == true -> {
                                    Log.e(TAG, "[ERROR 404] Chip no encontrado")
                                    Log.e(TAG, "Serial enviado: '$serial'")
                                    "Chip no encontrado. Verifica el número de serie."
                                }
                                error.message?.contains("500") == true -> {
                                    Log.e(TAG, "[ERROR 500] Error interno del servidor")
                                    Log.e(TAG, "Posible causa: formato incorrecto del número de serie")
                                    Log.e(TAG, "Serial enviado: '$serial'")
                                    "Error del servidor. Revisa el formato del número o contacta soporte."
                                }
                                else -> error.message ?: "Error desconocido"
                            }
                            
                        searchState = searchState.copy(
                            isSearching = false,
                            searchError = errorMessage
                        )
                        chipResult = null
                        chipHistory = emptyList()
                    }
                )
            } catch (e: Exception) {
                // Catches exceptions thrown outside the Result, including those from the fold
                // lambdas, and leaves the same reset state as onFailure.
                Log.e(TAG, "[EXCEPCIÓN] Error inesperado en buscarChip(): ${e.message}")
                Log.e(TAG, "Stack trace:", e)
                
                searchState = searchState.copy(
                    isSearching = false,
                    searchError = e.message ?: "Error desconocido"
                )
                chipResult = null
                chipHistory = emptyList()
            } finally {
                Log.d(TAG, "=== FIN BÚSQUEDA DE CHIP EN VIEWMODEL ====")
            }
        }
    }
    
    
    // Función para limpiar todos los resultados de búsqueda
    private fun clearSearchResults() {
        // Called only from updateSearchType. It resets all five result fields and the error but
        // keeps isSearching, searchText and the panel flags, and a search still running can refill
        // results after this.
        vehiculoResult = null
        cilindroResult = null
        chipResult = null
        chipHistory = emptyList()
        simcomResult = null
        searchState = searchState.copy(
            searchError = null
            // No resetear estados de expansión ya que son independientes
        )
    }
    
    // Función para limpiar solo el error
    fun clearSearchError() {
        searchState = searchState.copy(searchError = null)
    }

    // ===== FUNCIONES PARA iBUTTON READER =====

    /**
     * Detectar dispositivos USB DS2490 conectados
     */
    private fun detectarDispositivosUSB() {
        // collectLatest does not return while the flow is active, so this coroutine lives until
        // viewModelScope is cancelled; it only logs each connection state and copies none of them
        // into searchState.
        viewModelScope.launch {
            try {
                iButtonRepository.connectionState.collectLatest { state ->
                    Log.d(TAG, "Estado de conexión iButton: $state")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error al detectar dispositivos USB: ${e.message}")
            }
        }
    }
    
    /**
     * Leer iButton ID desde dispositivo USB DS2490
     */
    fun leerIButtonId() {
        Log.d(TAG, "🔍 CONSULTAS - leerIButtonId() llamado por BOTÓN DE USUARIO")
        viewModelScope.launch {
            // Every exit, including the early return@launch paths, passes through the finally
            // below, which lowers isReadingIButton.
            try {
                // Limpiar el campo de texto para nueva lectura
                searchState = searchState.copy(
                    searchText = "",
                    isReadingIButton = true,
                    iButtonError = null
                )
                
                // searchText was emptied before the device checks, so it stays blank when no
                // adapter or no permission is found.
                Log.d(TAG, "Campo de texto del serial limpiado para nueva lectura iButton")
                
                // Verificar que hay dispositivo USB conectado
                if (!iButtonRepository.hasUsbDevice()) {
                    // With no adapter, the error is set and the coroutine returns before any
                    // permission request.
                    searchState = searchState.copy(
                        isReadingIButton = false,
                        iButtonError = "No se detectó un adaptador USB para iButton"
                    )
                    Log.d(TAG, "No se detectó adaptador USB para iButton")
                    Log.d(TAG, "❌ CONSULTAS - Sin dispositivo USB")
                    return@launch
                }
                
                // Verificar permisos USB
                if (!iButtonRepository.hasUsbPermission()) {
                    Log.d(TAG, "⚠️ CONSULTAS - Sin permisos USB, intentando solicitar")
                    // Returns whether permission was granted. On false the read is abandoned with
                    // an error; on true the flow continues to the read.
                    val permisoConcedido = iButtonRepository.requestUsbPermission()
                    if (!permisoConcedido) {
                        searchState = searchState.copy(
                            isReadingIButton = false,
                            iButtonError = "No hay permisos para el adaptador USB. Otorgue permisos e intente nuevamente."
                        )
                        Log.d(TAG, "No hay permisos para el adaptador USB")
                        Log.d(TAG, "❌ CONSULTAS - Permisos USB denegados")
                        return@launch
                    }
                    Log.d(TAG, "✅ CONSULTAS - Permisos USB concedidos")
                }
                
                // readIButtons is awaited before detectedDevices and lastError are read. Their
                // current values are taken once, not collected, so later changes in the repository
                // are not picked up here.
                Log.d(TAG, "📖 CONSULTAS - Ejecutando iButtonRepository.readIButtons()")
                
                // Usar el método de lectura real del repository
                iButtonRepository.readIButtons()
                
                // Observar dispositivos detectados: readIButtons returns when the read is over, so
                // its outcome is read once
                iButtonRepository.detectedDevices.value.let { dispositivos ->
                    if (dispositivos.isNotEmpty()) {
                        // Only the first detected device is used.
                        val primerDispositivo = dispositivos.first()
                        // The pair's first element holds the ROM bytes, which getFormattedRomId
                        // turns into the text placed in searchText.
                        val formattedId = getFormattedRomId(primerDispositivo.first)
                        
                        searchState = searchState.copy(
                            isReadingIButton = false,
                            searchText = formattedId, // Colocar ID en campo de texto
                            iButtonError = null
                        )
                        Log.d(TAG, "iButton leído exitosamente en búsquedas: $formattedId")
                    }
                }
                
                // Mostrar errores del lector
                iButtonRepository.lastError.value.let { error ->
                    if (error != null && error.isNotEmpty()) {
                        // Checked after the device list, so a non-empty lastError sets
                        // iButtonError even when an ID was just written to searchText; both can
                        // show at once.
                        searchState = searchState.copy(
                            isReadingIButton = false,
                            iButtonError = error
                        )
                    }
                }
                
            } catch (e: Exception) {
                // An exception becomes iButtonError with its message appended; searchText stays
                // empty from the reset above unless an ID had already been written.
                searchState = searchState.copy(
                    isReadingIButton = false,
                    iButtonError = "Error al leer iButton: ${e.message}"
                )
                Log.e(TAG, "Error al leer iButton", e)
            } finally {
                // A read that found nothing and reported no error also ends the spinner.
                searchState = searchState.copy(isReadingIButton = false)
            }
        }
    }
    
    /**
     * Convertir bytes ROM a formato de ID legible
     */
    internal fun getFormattedRomId(romBytes: ByteArray): String {
        // With at least 8 bytes, the first eight are printed in reverse order as uppercase hex,
        // and any further bytes are ignored. For example, bytes 01 02 03 04 05 06 07 08 give "08"
        // + "070605040302" + "01" = "0807060504030201". Shorter arrays are printed in their own
        // order, so AB 01 gives "AB01".
        return if (romBytes.size >= 8) {
            // The mask turns a signed byte into 0..255 before formatting, so the byte -1 prints as
            // "FF" instead of a negative number.
            val primerosDos = String.format("%02X", romBytes[0].toInt() and 0xFF)
            // sliceArray(1..6) includes both ends, so it takes the six bytes at indices 1 through
            // 6 before reversing them.
            val ultimosSeis = romBytes.sliceArray(1..6).reversedArray()
                .joinToString("") { byte -> String.format("%02X", byte.toInt() and 0xFF) }
            val ultimoByte = String.format("%02X", romBytes[7].toInt() and 0xFF)
            "$ultimoByte$ultimosSeis$primerosDos" // Formato legible (invertido)
        } else {
            // Fallback para ROMs no estándar
            romBytes.joinToString("") { byte -> String.format("%02X", byte.toInt() and 0xFF) }
        }
    }
    
    /**
     * Limpiar error de iButton
     */
    fun clearIButtonError() {
        searchState = searchState.copy(iButtonError = null)
    }
    
    // ===== FUNCIONES PARA NFC READER =====
    
    /**
     * Verificar disponibilidad de NFC en el dispositivo
     */
    private fun verificarDisponibilidadNFC() {
        // updateNfcAvailability runs first, so the state collected below already reflects the
        // device; the collection then lasts as long as the ViewModel.
        viewModelScope.launch {
            nfcManager.updateNfcAvailability()
            // Each emission overwrites five NFC fields, including nfcError, so an error set
            // locally by iniciarLecturaNfc is replaced by the manager's errorMessage on the next
            // emission.
            nfcManager.nfcState.collectLatest { nfcState ->
                searchState = searchState.copy(
                    isNfcAvailable = nfcState.isNfcAvailable,
                    isNfcEnabled = nfcState.isNfcEnabled,
                    nfcError = nfcState.errorMessage,
                    lastNfcReadId = nfcState.lastReadId,
                    nfcReadAttemptResult = nfcState.readAttemptResult
                )
                
                // Si se leyó un ID NFC exitosamente, colocarlo en el campo de texto
                if (nfcState.lastReadId != null && nfcState.readAttemptResult == NfcReadResult.SUCCESS) {
                    // Only a SUCCESS result with an ID fills searchText and ends the reading
                    // state. Nothing is searched automatically; handleSearch must still be called.
                    searchState = searchState.copy(
                        searchText = nfcState.lastReadId!!,
                        isReadingNfc = false
                    )
                    Log.d(TAG, "Serial NFC autorellenado desde lectura: ${nfcState.lastReadId}")
                }
            }
        }
    }
    
    /**
     * Iniciar modo de lectura NFC
     * 
     * IMPORTANTE: Solo configura el estado, el modo de lectura debe activarse desde la Activity
     */
    fun iniciarLecturaNfc() {
        // Both checks read the values mirrored from NfcManager by the collector in
        // verificarDisponibilidadNFC, so they are only as current as its last emission.
        if (!searchState.isNfcAvailable) {
            searchState = searchState.copy(
                nfcError = "NFC no está disponible en este dispositivo"
            )
            return
        }
        
        // Enabled is checked after available, so a device without NFC reports the availability
        // message rather than the disabled one.
        if (!searchState.isNfcEnabled) {
            searchState = searchState.copy(
                nfcError = "NFC está deshabilitado. Por favor, habilítalo en la configuración"
            )
            return
        }
        
        // Limpiar lectura previa antes de iniciar nueva lectura
        nfcManager.clearPreviousRead()
        
        // Limpiar el campo de texto para nueva lectura
        searchState = searchState.copy(
            searchText = "",
            nfcError = null,
            isReadingNfc = true
        )
        
        // Nothing here turns on the hardware; isReadingNfc stays true until a successful read
        // arrives through the collector or detenerLecturaNfc is called.
        Log.d(TAG, "Modo de lectura NFC solicitado - debe activarse desde la Activity")
        Log.d(TAG, "Campo de texto del serial limpiado para nueva lectura NFC")
    }
    
    /**
     * Detener lectura NFC
     */
    fun detenerLecturaNfc() {
        // detenerLecturaNfc is the only method here that calls disableReading; a successful read
        // lowers isReadingNfc through the collector but does not call it.
        searchState = searchState.copy(isReadingNfc = false)
        nfcManager.disableReading()
        Log.d(TAG, "Deteniendo lectura NFC")
    }
    
    /**
     * Limpiar error NFC
     */
    fun clearNfcError() {
        searchState = searchState.copy(nfcError = null)
    }
    
    /**
     * Función de diagnóstico para verificar el estado de los dispositivos USB
     */
    fun diagnosticarDispositivosUSB() {
        // Builds a text report of every attached USB device and of what the repository and a fresh
        // UsbDeviceManager see. The report is shown through iButtonError, the same field used for
        // real read errors.
        viewModelScope.launch {
            try {
                Log.d(TAG, "=== DIAGNÓSTICO DE DISPOSITIVOS USB ===")
                
                // The system service is cast directly to UsbManager; any exception here falls to
                // the outer catch and ends the diagnosis with an error.
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                val deviceList = usbManager.deviceList
                
                Log.d(TAG, "Total de dispositivos USB conectados: ${deviceList.size}")
                
                // With no USB devices the report is not built, and isUsbDiagnosticSuccessful is set to false.
                if (deviceList.isEmpty()) {
                    Log.d(TAG, "No hay dispositivos USB conectados")
                    searchState = searchState.copy(
                        iButtonError = "DIAGNÓSTICO: No hay dispositivos USB conectados",
                        isUsbDiagnosticSuccessful = false
                    )
                    return@launch
                }
                
                val sb = StringBuilder()
                sb.appendLine("Dispositivos USB encontrados: ${deviceList.size}")
                
                // Walks the device map's values in iteration order; index is the position in that
                // walk, not a bus address.
                deviceList.values.forEachIndexed { index, device ->
                    Log.d(TAG, "--- Dispositivo $index ---")
                    Log.d(TAG, "Nombre: ${device.deviceName}")
                    Log.d(TAG, "Vendor ID (hex): 0x${String.format("%04X", device.vendorId)}")
                    Log.d(TAG, "Vendor ID (dec): ${device.vendorId}")
                    Log.d(TAG, "Product ID (hex): 0x${String.format("%04X", device.productId)}")
                    Log.d(TAG, "Product ID (dec): ${device.productId}")
                    Log.d(TAG, "Manufacturer: ${device.manufacturerName ?: "N/A"}")
                    Log.d(TAG, "Product: ${device.productName ?: "N/A"}")
                    Log.d(TAG, "Tiene permisos: ${usbManager.hasPermission(device)}")
                    
                    sb.appendLine("[$index] ${device.deviceName}")
                    sb.appendLine("VID: 0x${String.format("%04X", device.vendorId)} (${device.vendorId})")
                    sb.appendLine("PID: 0x${String.format("%04X", device.productId)} (${device.productId})")
                    sb.appendLine("Permisos: ${usbManager.hasPermission(device)}")
                    
                    // Verificar si es el dispositivo correcto (comparando con valores decimales)
                    val esDS2490_hex = device.vendorId == 0x4fa && device.productId == 0x2490
                    // 0x4fa equals 1274 and 0x2490 equals 9360, so the hex and decimal checks
                    // always give the same answer.
                    val esDS2490_dec = device.vendorId == 1274 && device.productId == 9360
                    Log.d(TAG, "¿Es DS2490 (usando hex)?: $esDS2490_hex")
                    Log.d(TAG, "¿Es DS2490 (usando dec)?: $esDS2490_dec")
                    
                    if (esDS2490_hex || esDS2490_dec) {
                        Log.d(TAG, "*** DISPOSITIVO DS2490 DETECTADO ***")
                        sb.appendLine("*** ES DS2490 ***")
                    }
                    sb.appendLine("")
                }
                
                // Verificar también el estado del repository
                val repoHasDevice = iButtonRepository.hasUsbDevice()
                val repoHasPermission = iButtonRepository.hasUsbPermission()
                
                Log.d(TAG, "Repositorio detecta dispositivo USB: $repoHasDevice")
                Log.d(TAG, "Repositorio tiene permisos USB: $repoHasPermission")
                
                // Probar el UsbDeviceManager directamente también
                Log.d(TAG, "=== DIAGNÓSTICO DETALLADO DEL USB MANAGER ===")
                // Has its own try, so a failure in the fresh UsbDeviceManager only adds a line to
                // the report and the repository section is still written.
                try {
                    // A new UsbDeviceManager is created just for this check; findConnectedDs2490
                    // runs before the getters so that they report the result of this search.
                    val usbDeviceManager = UsbDeviceManager(context)
                    usbDeviceManager.findConnectedDs2490() // Forzar búsqueda
                    
                    val dispositivoAutodetectado = usbDeviceManager.getAutoDetectedDevice()
                    Log.d(TAG, "UsbDeviceManager.getAutoDetectedDevice(): ${dispositivoAutodetectado?.deviceName ?: "null"}")
                    
                    if (dispositivoAutodetectado != null) {
                        Log.d(TAG, "Dispositivo auto-detectado:")
                        Log.d(TAG, "  - Nombre: ${dispositivoAutodetectado.deviceName}")
                        Log.d(TAG, "  - VID: 0x${String.format("%04X", dispositivoAutodetectado.vendorId)}")
                        Log.d(TAG, "  - PID: 0x${String.format("%04X", dispositivoAutodetectado.productId)}")
                        Log.d(TAG, "  - Permisos: ${usbDeviceManager.hasPermission(dispositivoAutodetectado)}")
                    } else {
                        Log.d(TAG, "UsbDeviceManager NO detectó ningún dispositivo DS2490")
                    }
                    
                    val managerHasDevice = usbDeviceManager.hasUsbDevice()
                    val managerHasPermission = usbDeviceManager.hasUsbPermission()
                    
                    Log.d(TAG, "UsbDeviceManager.hasUsbDevice(): $managerHasDevice")
                    Log.d(TAG, "UsbDeviceManager.hasUsbPermission(): $managerHasPermission")
                    
                    sb.appendLine("\n=== ESTADO DEL USB MANAGER ===")
                    sb.appendLine("Auto-detected device: ${dispositivoAutodetectado?.deviceName ?: "null"}")
                    sb.appendLine("UsbManager.hasUsbDevice(): $managerHasDevice")
                    sb.appendLine("UsbManager.hasUsbPermission(): $managerHasPermission")
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error en diagnóstico detallado", e)
                    sb.appendLine("\nError en diagnóstico detallado: ${e.message}")
                }
                
                sb.appendLine("\n=== ESTADO DEL REPOSITORIO ===")
                sb.appendLine("Dispositivo detectado: $repoHasDevice")
                sb.appendLine("Permisos: $repoHasPermission")
                
                // Usar comparación decimal para el estado final
                val dispositivoObjetivo = deviceList.values.any { it.vendorId == 1274 && it.productId == 9360 }
                val esReady = dispositivoObjetivo && repoHasDevice && repoHasPermission
                
                // The whole report goes into iButtonError under a heading, so the diagnosis
                // appears wherever iButton errors are shown, and isUsbDiagnosticSuccessful carries
                // the readiness result.
                searchState = searchState.copy(
                    iButtonError = "DIAGNÓSTICO USB:\n$sb",
                    isUsbDiagnosticSuccessful = esReady
                )
                
                Log.d(TAG, "=== FIN DEL DIAGNÓSTICO ===")
                
            } catch (e: Exception) {
                Log.e(TAG, "Error en diagnóstico USB", e)
                // Any exception outside the inner try replaces the report with the error message
                // and marks the diagnosis as unsuccessful.
                searchState = searchState.copy(
                    iButtonError = "Error en diagnóstico: ${e.message}",
                    isUsbDiagnosticSuccessful = false
                )
            }
        }
    }
}
