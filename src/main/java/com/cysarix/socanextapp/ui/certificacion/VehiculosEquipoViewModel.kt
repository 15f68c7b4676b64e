/*
 * Keeps the state of a screen that edits one vehicle's gas cylinders, pressure regulators and
 * basic vehicle data, and calls ApiService to load catalogs, create or update those items and
 * update the vehicle. Every method writes to one MutableStateFlow of VehiculosEquipoState through
 * update and copy, and the UI reads it as a read-only StateFlow. Network methods run in
 * viewModelScope: they first set isLoading and clear the error and success fields, then end with
 * either a success dialog or an errorMessage. Saving chooses create or update by whether the
 * item's id is null, converts dates to yyyy-MM-dd and logs the request and response as JSON.
 * Confirmation dialogs keep a callback in state, and confirmarAccion runs it after hiding the
 * dialog.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.ActualizarCilindroRequest
import com.cysarix.socanextapp.data.models.ActualizarReguladorRequest
import com.cysarix.socanextapp.data.models.CatalogoItem
import com.cysarix.socanextapp.data.models.GuardarCilindroRequest
import com.cysarix.socanextapp.data.models.GuardarCilindroResponse
import com.cysarix.socanextapp.data.models.GuardarReguladorRequest
import com.cysarix.socanextapp.data.models.GuardarReguladorResponse
import com.cysarix.socanextapp.data.network.ApiService
import com.cysarix.socanextapp.ui.certificacion.components.CilindroData
import com.cysarix.socanextapp.ui.certificacion.components.ReguladorData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The vehicle id arrives as a String and stays one in state; each request parses it to Int, so a
 * value that is not a number is sent as 0.
 */
class VehiculosEquipoViewModel(
    application: Application,
    internal val apiService: ApiService,
    initialIdVeh: String,
    initialPlaca: String
) : AndroidViewModel(application) {
    companion object {
        /**
         * Shared log tag for every Log call in this class.
         */
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }

    /**
     * Gives the userId and entityId flows; each request reads the current value once with first()
     * rather than staying subscribed.
     */
    private val userPreferences = UserPreferences(application)
    
    /**
     * The single source of truth for the screen. It is internal rather than private, so other code
     * in the same module can read or write it directly, bypassing these methods.
     */
    internal val _state = MutableStateFlow(VehiculosEquipoState(
        idVeh = initialIdVeh,
        placa = initialPlaca
    ))
    val state: StateFlow<VehiculosEquipoState> = _state.asStateFlow()

    /**
     * Construction starts the cylinder and regulator catalog requests at once, so the Factory's
     * caller gets a model that is already loading; the vehicle catalogs are not loaded here and
     * need a separate cargarCatalogosVehiculo call.
     */
    init {
        cargarCatalogos()
    }

    /**
     * Runs three requests one after another in one coroutine: cylinder brands, regulator brands,
     * then generations. A non-2xx status on one request leaves that list unchanged and moves on to
     * the next. An exception in any request skips the rest and sets errorMessage. isLoading is
     * cleared on both paths.
     */
    fun cargarCatalogos() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                Log.d(TAG, "Cargando catálogos...")

                // Logging para marcas de cilindros
                Log.d(TAG, "=== PETICIÓN MARCAS CILINDROS ===")
                // Used only for the log line. It looks up a method by name on the runtime class of
                // apiService and reads its POST annotation value. If the method or the annotation
                // is not found, the literal path after ?: is logged instead.
                val urlMarcasCilindros = apiService.javaClass.methods.firstOrNull { it.name == "getMarcasCilindros" }
                    ?.getAnnotation(retrofit2.http.POST::class.java)?.value ?: "marcascilindros/viewmarcas"
                Log.d(TAG, "URL: $urlMarcasCilindros")
                Log.d(TAG, "Tipo: POST")
                Log.d(TAG, "Body enviado: {}")

                val responseMarcasCilindros = apiService.getMarcasCilindros()

                // Manejo robusto de respuesta de marcas de cilindros
                try {
                    // This inner try only guards the summary log, so a failure while reading the
                    // body for logging cannot stop the list from being stored below. Example: 5
                    // brands logs the first one followed by "y 4 marcas más".
                    val marcasBody = responseMarcasCilindros.body()?.marcas
                    if (marcasBody != null && marcasBody.isNotEmpty()) {
                        val primeraMarca = marcasBody.first()
                        val otrasMarcas = marcasBody.size - 1
                        Log.d(TAG, "Respuesta marcas cilindros (statusCode=${responseMarcasCilindros.code()}): \nPrimera marca: { id: ${primeraMarca.id}, nombre: '${primeraMarca.nombre}', estado: ${primeraMarca.estado} }\ny $otrasMarcas marcas más.")
                    } else {
                        Log.d(TAG, "Respuesta marcas cilindros (statusCode=${responseMarcasCilindros.code()}): No hay marcas")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error al parsear respuesta de marcas cilindros: ${e.message}")
                }

                // The body is stored only when the status is successful and a body exists; the !!
                // on the next line relies on this null check.
                if (responseMarcasCilindros.isSuccessful && responseMarcasCilindros.body() != null) {
                    val marcas = responseMarcasCilindros.body()!!.marcas
                    _state.update { it.copy(marcasCilindros = marcas) }
                    Log.d(TAG, "Marcas de cilindros cargadas: ${marcas.size}")
                }

                // Logging para marcas de reguladores
                Log.d(TAG, "=== PETICIÓN MARCAS REGULADORES ===")
                val urlMarcasReguladores = apiService.javaClass.methods.firstOrNull { it.name == "getMarcasReguladores" }
                    ?.getAnnotation(retrofit2.http.POST::class.java)?.value ?: "reguladores/view"
                Log.d(TAG, "URL: $urlMarcasReguladores")
                Log.d(TAG, "Tipo: POST")
                Log.d(TAG, "Body enviado: {}")

                val responseMarcasReguladores = apiService.getMarcasReguladores()

                // Manejo robusto de respuesta de marcas de reguladores
                try {
                    // Same summary logging as for cylinder brands; its errors are caught here and
                    // do not reach the outer catch.
                    val marcasBody = responseMarcasReguladores.body()?.marcas
                    if (marcasBody != null && marcasBody.isNotEmpty()) {
                        val primeraMarca = marcasBody.first()
                        val otrasMarcas = marcasBody.size - 1
                        Log.d(TAG, "Respuesta marcas reguladores (statusCode=${responseMarcasReguladores.code()}): \nPrimera marca: { id: ${primeraMarca.id}, nombre: '${primeraMarca.nombre}', estado: ${primeraMarca.estado} }\ny $otrasMarcas marcas más.")
                    } else {
                        Log.d(TAG, "Respuesta marcas reguladores (statusCode=${responseMarcasReguladores.code()}): No hay marcas")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error al parsear respuesta de marcas reguladores: ${e.message}")
                }

                // On failure the regulator brands keep their previous value, with no error logged,
                // unlike the generations branch below.
                if (responseMarcasReguladores.isSuccessful && responseMarcasReguladores.body() != null) {
                    val marcas = responseMarcasReguladores.body()!!.marcas
                    _state.update { it.copy(marcasReguladores = marcas) }
                    Log.d(TAG, "Marcas de reguladores cargadas: ${marcas.size}")
                }
                
                // Logging detallado para generaciones de reguladores
                Log.d(TAG, "=== PETICIÓN GENERACIONES REGULADORES ===")
                val urlGeneraciones = apiService.javaClass.methods.firstOrNull { it.name == "getGeneraciones" }
                    ?.getAnnotation(retrofit2.http.POST::class.java)?.value ?: "generacion/view"
                Log.d(TAG, "URL: $urlGeneraciones")
                Log.d(TAG, "Tipo: POST")
                Log.d(TAG, "Body enviado: {}")

                val responseGeneraciones = apiService.getGeneraciones()

                // Manejo robusto de respuesta de generaciones
                try {
                    // Same summary logging applied to the generation list.
                    val generacionesBody = responseGeneraciones.body()?.generaciones
                    if (generacionesBody != null && generacionesBody.isNotEmpty()) {
                        val primeraGeneracion = generacionesBody.first()
                        val otrasGeneraciones = generacionesBody.size - 1
                        Log.d(TAG, "Respuesta generaciones (statusCode=${responseGeneraciones.code()}): \nPrimera generación: { id: ${primeraGeneracion.id}, nombre: '${primeraGeneracion.nombre}', estado: ${primeraGeneracion.estado} }\ny $otrasGeneraciones generaciones más.")
                    } else {
                        Log.d(TAG, "Respuesta generaciones (statusCode=${responseGeneraciones.code()}): No hay generaciones")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error al parsear respuesta de generaciones: ${e.message}")
                }

                if (responseGeneraciones.isSuccessful && responseGeneraciones.body() != null) {
                    val generaciones = responseGeneraciones.body()!!.generaciones
                    _state.update { it.copy(generaciones = generaciones) }
                    Log.d(TAG, "Generaciones de reguladores cargadas: ${generaciones.size}")
                    // Logs every generation with its position, unlike the brand lists, which only
                    // log their first item.
                    generaciones.forEachIndexed { index, generacion ->
                        Log.d(TAG, "Generación $index: id=${generacion.id}, nombre='${generacion.nombre}', estado=${generacion.estado}")
                    }
                } else {
                    // A failed generation request is only logged; errorMessage stays null, so the
                    // screen does not show it.
                    Log.e(TAG, "Error al cargar generaciones: ${responseGeneraciones.code()} ${responseGeneraciones.message()}")
                    // Continuar con el flujo aunque fallen las generaciones
                }
                
                // Reached only when all three requests finish without throwing; the catch below
                // clears isLoading for the other path.
                _state.update { it.copy(isLoading = false) }
            } catch (e: Exception) {
                Log.e(TAG, "Error al cargar catálogos: ${e.message}", e)
                _state.update { it.copy(
                    isLoading = false, 
                    errorMessage = "Error al cargar catálogos: ${e.message}"
                ) }
            }
        }
    }

    /**
     * Replaces the whole cylinder list locally; nothing is sent to the server.
     */
    fun actualizarCilindros(nuevaCilindros: List<CilindroData>) {
        _state.update { it.copy(cilindros = nuevaCilindros) }
    }

    /**
     * Replaces the whole regulator list locally, with no network call.
     */
    fun actualizarReguladores(nuevoReguladores: List<ReguladorData>) {
        _state.update { it.copy(reguladores = nuevoReguladores) }
    }

    /**
     * Saves one cylinder on the server, creating it when its id is null and updating it otherwise,
     * then shows a success dialog or sets errorMessage. For a new cylinder it also writes the
     * server-assigned id back into the local list.
     */
    fun guardarCilindro(cilindro: CilindroData) {
        viewModelScope.launch {
            // Clearing the dialog and message first means a success dialog from an earlier save is
            // not still showing while this one runs.
            _state.update { it.copy(
                isLoading = true, 
                errorMessage = null,
                showSuccessDialog = false,
                successMessage = null
            ) }
            
            try {
                // The user id is read once per save and sent as a String in the idUsu field.
                val userId = userPreferences.userId.first()
                val userIdString = userId.toString()
                // A blank or non-numeric idVeh turns into 0 here and is sent as the vehicle id.
                val idVehInt = _state.value.idVeh.toIntOrNull() ?: 0
                
                Log.d(TAG, "=== INICIANDO GUARDADO DE CILINDRO ===")
                Log.d(TAG, "Operación: ${if (cilindro.id == null) "CREAR NUEVO" else "ACTUALIZAR EXISTENTE (ID: ${cilindro.id})"})")
                Log.d(TAG, "idVeh: $idVehInt, idUsu: $userIdString")
                Log.d(TAG, "Datos cilindro: serie=${cilindro.serie}, marca=${cilindro.idMarca}, capacidad=${cilindro.capacidad}")
                
                // The id being null is the only test for new versus existing; the same test later
                // picks the success and error text.
                val response = if (cilindro.id == null) {
                    createNewCilindro(cilindro, idVehInt, userIdString)
                } else {
                    updateExistingCilindro(cilindro, idVehInt, userIdString)
                }

                if (response.isSuccessful) {
                    // Si es un cilindro nuevo y tenemos el ID devuelto, actualizarlo en la lista local
                    val responseBody = response.body()
                    // Only a create, with a body and a non-empty id, changes the local list; an
                    // update leaves it as it is.
                    if (responseBody != null && cilindro.id == null) {
                        val newId = responseBody.id
                        if (!newId.isNullOrEmpty()) {
                            // The copy is made from the list as it is now, which may differ from
                            // the list when the save started; the match below is by value, not by
                            // position.
                            val cilindrosActualizados = _state.value.cilindros.toMutableList()
                            // The first entry with the same serie and idMarca receives the id; if
                            // two entries share both, only the first is changed.
                            val index = cilindrosActualizados.indexOfFirst { 
                                it.serie == cilindro.serie && it.idMarca == cilindro.idMarca 
                            }
                            if (index != -1) {
                                // The slot gets the saved cylinder's fields with the new id, not
                                // the entry's current fields. A non-numeric id becomes null, so
                                // that entry still counts as new on its next save.
                                cilindrosActualizados[index] = cilindro.copy(id = newId.toIntOrNull())
                                _state.update { it.copy(cilindros = cilindrosActualizados) }
                            }
                        }
                    }
                    
                    // The message depends on the cylinder's original id, so a create shows
                    // "guardado" even after the list entry got its new id.
                    _state.update { it.copy(
                        isLoading = false,
                        showSuccessDialog = true,
                        successMessage = if (cilindro.id == null) "Cilindro guardado exitosamente" else "Cilindro actualizado exitosamente"
                    ) }
                } else {
                    // For HTTP failures the error text uses response.message(), the status reason
                    // phrase; the response body is logged but not shown.
                    _state.update { it.copy(
                        isLoading = false, 
                        errorMessage = if (cilindro.id == null) "Error al guardar cilindro: ${response.message()}" 
                               else "Error al actualizar cilindro: ${response.message()}"
                    ) }
                }
            } catch (e: Exception) {
                // Exceptions from reading preferences, the request or the conversion all land here
                // and clear isLoading.
                val errorMsg = if (cilindro.id == null) "Error al guardar cilindro" else "Error al actualizar cilindro"
                Log.e(TAG, "$errorMsg: ${e.message}", e)
                _state.update { it.copy(isLoading = false, errorMessage = "$errorMsg: ${e.message}") }
            }
        }
    }
    
    /**
     * Builds the create request. It has no expiry date, unlike the update request, and a null
     * modelo is sent as an empty string.
     */
    private suspend fun createNewCilindro(cilindro: CilindroData, idVeh: Int, userId: String): Response<GuardarCilindroResponse> {
        val fabricaConvertida = convertirFechaParaBackend(cilindro.fechaFabrica)
        val pruebaConvertida = convertirFechaParaBackend(cilindro.fechaPrueba)
        val request = GuardarCilindroRequest(
            idMarca = cilindro.idMarca,
            idVeh = idVeh,
            serie = cilindro.serie,
            capacidad = cilindro.capacidad,
            modelo = cilindro.modelo ?: "",
            fechaFabrica = fabricaConvertida,
            fechaPrueba = pruebaConvertida,
            idUsu = userId
        )
        
        Log.d(TAG, "=== GUARDANDO CILINDRO NUEVO ===")
        Log.d(TAG, "URL: cilindros/store")
        Log.d(TAG, "Tipo: POST")
        Log.d(TAG, "Fechas originales - Fábrica: '${cilindro.fechaFabrica}', Prueba: '${cilindro.fechaPrueba}'")
        Log.d(TAG, "Fechas convertidas - Fábrica: '$fabricaConvertida', Prueba: '$pruebaConvertida'")
        
        // The request and response bodies are logged as JSON; both logging helpers catch their own
        // errors, so a logging failure cannot cancel the save.
        logRequestBody(request)
        
        val response = apiService.guardarCilindro(request)
        logResponseBody(response)
        return response
    }
    
    /**
     * Called only when cilindro.id is non-null, so the !! below holds. A null fechaCaducidad
     * becomes "", and convertirFechaParaBackend returns "" for it unchanged.
     */
    private suspend fun updateExistingCilindro(cilindro: CilindroData, idVeh: Int, userId: String): Response<GuardarCilindroResponse> {
        val fabricaConvertida = convertirFechaParaBackend(cilindro.fechaFabrica)
        val pruebaConvertida = convertirFechaParaBackend(cilindro.fechaPrueba)
        val caducidadConvertida = convertirFechaParaBackend(cilindro.fechaCaducidad ?: "")
        val request = ActualizarCilindroRequest(
            id = cilindro.id!!,
            idMarca = cilindro.idMarca,
            idVeh = idVeh,
            serie = cilindro.serie,
            capacidad = cilindro.capacidad,
            modelo = cilindro.modelo ?: "",
            fechaFabrica = fabricaConvertida,
            fechaPrueba = pruebaConvertida,
            fechaCadu = caducidadConvertida,
            idUsu = userId
        )
        
        Log.d(TAG, "=== ACTUALIZANDO CILINDRO (ID: ${cilindro.id}) ===")
        Log.d(TAG, "URL: cilindros/update")
        Log.d(TAG, "Tipo: POST")
        Log.d(TAG, "Fechas originales - Fábrica: '${cilindro.fechaFabrica}', Prueba: '${cilindro.fechaPrueba}', Caducidad: '${cilindro.fechaCaducidad}'")
        Log.d(TAG, "Fechas convertidas - Fábrica: '$fabricaConvertida', Prueba: '$pruebaConvertida', Caducidad: '$caducidadConvertida'")
        
        logRequestBody(request)
        
        val response = apiService.actualizarCilindro(request)
        logResponseBody(response)
        return response
    }

    /**
     * Same flow as guardarCilindro, applied to regulators: create or update chosen by id, server
     * id written back by serie and idMarca, then a success dialog or error text.
     */
    fun guardarRegulador(regulador: ReguladorData) {
        viewModelScope.launch {
            _state.update { it.copy(
                isLoading = true, 
                errorMessage = null,
                showSuccessDialog = false,
                successMessage = null
            ) }
            
            try {
                val userId = userPreferences.userId.first()
                val userIdString = userId.toString()
                // The same fallback applies as for cylinders: an idVeh that is not a number is
                // sent as 0.
                val idVehInt = _state.value.idVeh.toIntOrNull() ?: 0
                
                Log.d(TAG, "=== INICIANDO GUARDADO DE REGULADOR ===")
                Log.d(TAG, "Operación: ${if (regulador.id == null) "CREAR NUEVO" else "ACTUALIZAR EXISTENTE (ID: ${regulador.id})"})")
                Log.d(TAG, "idVeh: $idVehInt, idUsu: $userIdString")
                Log.d(TAG, "Datos regulador: serie=${regulador.serie}, marca=${regulador.idMarca}, generacion=${regulador.idGen}")
                
                val response = if (regulador.id == null) {
                    createNewRegulador(regulador, idVehInt, userIdString)
                } else {
                    updateExistingRegulador(regulador, idVehInt, userIdString)
                }

                if (response.isSuccessful) {
                    Log.d(TAG, "✅ REGULADOR GUARDADO EXITOSAMENTE")
                    Log.d(TAG, "Status Code: ${response.code()}")
                    
                    // Si es un regulador nuevo y tenemos el ID devuelto, actualizarlo en la lista local
                    val responseBody = response.body()
                    // As for cylinders, only a create with a non-empty returned id updates the
                    // local list.
                    if (responseBody != null && regulador.id == null) {
                        val newId = responseBody.id
                        if (!newId.isNullOrEmpty()) {
                            Log.d(TAG, "Nuevo ID asignado al regulador: ${newId}")
                            val reguladoresActualizados = _state.value.reguladores.toMutableList()
                            val index = reguladoresActualizados.indexOfFirst { 
                                it.serie == regulador.serie && it.idMarca == regulador.idMarca 
                            }
                            if (index != -1) {
                                // A non-numeric returned id is stored as null, so the entry stays
                                // new.
                                reguladoresActualizados[index] = regulador.copy(id = newId.toIntOrNull())
                                _state.update { it.copy(reguladores = reguladoresActualizados) }
                                Log.d(TAG, "Regulador actualizado en lista local con nuevo ID")
                            }
                        }
                    }
                    
                    _state.update { it.copy(
                        isLoading = false,
                        showSuccessDialog = true,
                        successMessage = if (regulador.id == null) "Regulador guardado exitosamente" else "Regulador actualizado exitosamente"
                    ) }
                } else {
                    Log.e(TAG, "❌ ERROR AL GUARDAR REGULADOR")
                    Log.e(TAG, "Status Code: ${response.code()}")
                    Log.e(TAG, "Error Message: ${response.message()}")
                    // Status code and reason phrase are logged; only the reason phrase reaches
                    // errorMessage.
                    _state.update { it.copy(
                        isLoading = false, 
                        errorMessage = if (regulador.id == null) "Error al guardar regulador: ${response.message()}" 
                               else "Error al actualizar regulador: ${response.message()}"
                    ) }
                }
            } catch (e: Exception) {
                val errorMsg = if (regulador.id == null) "Error al guardar regulador" else "Error al actualizar regulador"
                Log.e(TAG, "$errorMsg: ${e.message}", e)
                _state.update { it.copy(isLoading = false, errorMessage = "$errorMsg: ${e.message}") }
            }
        }
    }
    
    /**
     * A regulator has one date, fecha, which gets the same conversion as the cylinder dates; idGen
     * is passed through unchecked.
     */
    private suspend fun createNewRegulador(regulador: ReguladorData, idVeh: Int, userId: String): Response<GuardarReguladorResponse> {
        val fechaConvertida = convertirFechaParaBackend(regulador.fecha)
        val request = GuardarReguladorRequest(
            idMarca = regulador.idMarca,
            idGen = regulador.idGen,
            idVeh = idVeh,
            serie = regulador.serie,
            fecha = fechaConvertida,
            idUsu = userId
        )
        
        Log.d(TAG, "=== GUARDANDO REGULADOR NUEVO ===")
        Log.d(TAG, "URL: reguladores/store")
        Log.d(TAG, "Tipo: POST")
        logRequestBody(request)
        
        val response = apiService.guardarRegulador(request)
        logResponseBody(response)
        return response
    }
    
    /**
     * Called only when regulador.id is non-null, which the !! below relies on.
     */
    private suspend fun updateExistingRegulador(regulador: ReguladorData, idVeh: Int, userId: String): Response<GuardarReguladorResponse> {
        val fechaConvertida = convertirFechaParaBackend(regulador.fecha)
        val request = ActualizarReguladorRequest(
            id = regulador.id!!,
            idMarca = regulador.idMarca,
            idGen = regulador.idGen,
            idVeh = idVeh,
            serie = regulador.serie,
            fecha = fechaConvertida,
            idUsu = userId
        )
        
        Log.d(TAG, "=== ACTUALIZANDO REGULADOR (ID: ${regulador.id}) ===")
        Log.d(TAG, "URL: reguladores/store")
        Log.d(TAG, "Tipo: POST")
        logRequestBody(request)
        
        val response = apiService.actualizarRegulador(request)
        logResponseBody(response)
        return response
    }
    
    // Función helper para convertir fechas al formato requerido por el backend
    private fun convertirFechaParaBackend(fecha: String): String {
        // A blank date is sent as an empty string and is not parsed. Example: "05/03/2024" becomes
        // "2024-03-05", and "2024-03-05" is returned as it is.
        if (fecha.isBlank()) return ""
        
        return try {
            // Si ya está en formato YYYY-MM-DD, no convertir
            if (fecha.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
                fecha
            } else {
                // Convertir DD/MM/YYYY a YYYY-MM-DD
                val inputFormat = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault())
                inputFormat.isLenient = false
                val outputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                
                // Parsing is strict, so an out-of-range day such as day 32 of month 1 throws
                // ParseException. Text that does not start with dd/MM/yyyy
                // throws ParseException and falls into the catch.
                val date = inputFormat.parse(fecha)
                // DateFormat.parse(String) can stop before the end of the text, so "05/03/2024
                // 10:00" still becomes "2024-03-05".
                date?.let { outputFormat.format(it) } ?: fecha
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error al convertir fecha '$fecha': ${e.message}")
            // Any conversion failure sends the text as typed, so the server may get a date in a
            // format other than yyyy-MM-dd.
            fecha // Si hay error, devolver la fecha original
        }
    }
    
    // Métodos helper para logging
    private fun <T> logRequestBody(request: T) {
        // A new pretty-printing Gson is made on each call. Any exception is logged and swallowed,
        // so this helper never breaks the caller's flow.
        try {
            val gson = com.google.gson.GsonBuilder().setPrettyPrinting().create()
            val json = gson.toJson(request)
            Log.d(TAG, "Body enviado: \n$json")
        } catch (e: Exception) {
            Log.e(TAG, "Error al parsear JSON de request: ${e.message}")
        }
    }
    
    internal fun <T> logResponseBody(response: Response<T>) {
        try {
            val gson = com.google.gson.GsonBuilder().setPrettyPrinting().create()
            // body() is null for non-2xx responses, and Gson then writes "null", so error bodies
            // are not shown in this log.
            val json = gson.toJson(response.body())
            Log.d(TAG, "Respuesta (statusCode=${response.code()}): \n$json")
        } catch (e: Exception) {
            Log.e(TAG, "Error al parsear JSON de respuesta: ${e.message}")
        }
    }

    
    /**
     * Clears only the visibility flag; successMessage stays in state until the next save clears
     * it.
     */
    fun dismissSuccessDialog() {
        _state.update { it.copy(showSuccessDialog = false) }
    }
    
    /**
     * Nothing is deleted yet. The stored callback captures this cylinder, and the deletion only
     * runs when confirmarAccion is called.
     */
    fun confirmarEliminarCilindro(cilindro: CilindroData) {
        val mensaje = "¿Estás seguro que deseas eliminar el cilindro ${cilindro.serie}? Esta acción no se puede deshacer."
        _state.update { it.copy(
            showConfirmDialog = true,
            confirmMessage = mensaje,
            confirmAction = ConfirmAction.DeleteCilindro,
            confirmCallback = { eliminarCilindro(cilindro) }
        ) }
    }
    
    /**
     * Only the flag is cleared: confirmMessage, confirmAction and confirmCallback keep their
     * values until the next dialog replaces them.
     */
    fun dismissConfirmDialog() {
        _state.update { it.copy(showConfirmDialog = false) }
    }
    
    /**
     * Launches the suspending deletion in viewModelScope so that it can be called from the plain
     * callback stored in state.
     */
    private fun eliminarCilindro(cilindro: CilindroData) {
        viewModelScope.launch { eliminarCilindroSuspend(cilindro) }
    }
    
    /**
     * A cylinder is valid when serie, capacidad and both dates are non-blank and a brand with id
     * above 0 is chosen; modelo and fechaCaducidad are not checked. Example: idMarca 0 gives false
     * even when every text field is filled.
     */
    fun validarCilindro(cilindro: CilindroData): Boolean {
        return cilindro.serie.isNotBlank() && 
               cilindro.capacidad.isNotBlank() && 
               cilindro.fechaFabrica.isNotBlank() && 
               cilindro.fechaPrueba.isNotBlank() &&
               cilindro.idMarca > 0
    }
    
    /**
     * Only serie, fecha and idMarca are checked; idGen may be any value.
     */
    fun validarRegulador(regulador: ReguladorData): Boolean {
        return regulador.serie.isNotBlank() && 
               regulador.fecha.isNotBlank() &&
               regulador.idMarca > 0
    }
    
    /**
     * Same dialog as cylinder deletion but with a caller-provided callback; confirmAction set to
     * null marks it as not being the delete dialog.
     */
    fun mostrarConfirmacion(mensaje: String, callback: () -> Unit) {
        _state.update { it.copy(
            showConfirmDialog = true,
            confirmMessage = mensaje,
            confirmAction = null,
            confirmCallback = callback
        ) }
    }
    
    /**
     * The callback is read before the dialog is hidden. Since hiding comes first, a callback that
     * opens a new confirmation dialog leaves that dialog showing instead of having it hidden right
     * after.
     */
    fun confirmarAccion() {
        val callback = _state.value.confirmCallback
        dismissConfirmDialog()
        callback.invoke()
    }
    
    fun limpiarError() {
        _state.update { it.copy(errorMessage = null) }
    }
    
    fun notificarError(mensaje: String) {
        _state.update { it.copy(errorMessage = mensaje) }
        Log.e(TAG, "Error: $mensaje")
    }
    
    /**
     * Appends a CilindroData with its default values; the server learns of it only when
     * guardarCilindro is called for it.
     */
    fun agregarCilindro() {
        val cilindrosActuales = _state.value.cilindros.toMutableList()
        cilindrosActuales.add(CilindroData())
        _state.update { it.copy(cilindros = cilindrosActuales) }
        Log.d(TAG, "Cilindro agregado. Total: ${cilindrosActuales.size}")
    }
    
    /**
     * An index outside the list does nothing. A valid index starts the deletion straight away,
     * without the dialog that confirmarEliminarCilindro shows.
     */
    fun eliminarCilindro(index: Int) {
        _state.value.cilindros.getOrNull(index)?.let { eliminarCilindro(it) }
    }
    
    /**
     * Unlike eliminarCilindro, an index outside the list throws IndexOutOfBoundsException from the
     * set call.
     */
    fun actualizarCilindro(index: Int, cilindro: CilindroData) {
        val cilindrosActuales = _state.value.cilindros.toMutableList()
        cilindrosActuales[index] = cilindro
        _state.update { it.copy(cilindros = cilindrosActuales) }
        Log.d(TAG, "Cilindro $index actualizado: ${cilindro.serie}")
    }
    
    /**
     * Appends a regulator with default values, which exists only locally until it is saved.
     */
    fun agregarRegulador() {
        val reguladoresActuales = _state.value.reguladores.toMutableList()
        reguladoresActuales.add(ReguladorData())
        _state.update { it.copy(reguladores = reguladoresActuales) }
        Log.d(TAG, "Regulador agregado. Total: ${reguladoresActuales.size}")
    }
    
    fun eliminarRegulador(index: Int) {
        // Por ahora, solo mostrar un mensaje de que la función está en desarrollo
        _state.update { it.copy(
            errorMessage = "La función de eliminación de reguladores está en desarrollo."
        ) }
    }
    
    /**
     * Replaces the regulator at index, which must be within the list or the set throws.
     */
    fun actualizarRegulador(index: Int, regulador: ReguladorData) {
        val reguladoresActuales = _state.value.reguladores.toMutableList()
        reguladoresActuales[index] = regulador
        _state.update { it.copy(reguladores = reguladoresActuales) }
        Log.d(TAG, "Regulador $index actualizado: ${regulador.serie}")
    }
    
    /**
     * Loads vehicle brands and fuel types with the user's entityId sent as a String. It does not
     * change isLoading. An HTTP failure leaves that list unchanged, and an exception skips the
     * remaining request.
     */
    fun cargarCatalogosVehiculo() {
        viewModelScope.launch {
            try {
                Log.d(TAG, "Cargando catálogos de vehículos...")
                
                // Obtener entityId del UserPreferences
                val entityId = userPreferences.entityId.first().toString()
                val requestBody = com.cysarix.socanextapp.data.models.EntityRequest(entityId)
                
                // Cargar marcas de vehículos
                Log.d(TAG, "=== PETICIÓN MARCAS VEHÍCULOS ===")
                Log.d(TAG, "URL: vehiculosmarcas/view")
                Log.d(TAG, "Tipo: POST")
                Log.d(TAG, "Body enviado: $requestBody")
                val marcasResponse = apiService.getMarcasVehiculos(requestBody)
                if (marcasResponse.isSuccessful && marcasResponse.body() != null) {
                    // Each server item is reduced to a CatalogoItem with only its id and nombre.
                    val marcas = marcasResponse.body()!!.result.map { CatalogoItem(it.id, it.nombre) }
                    _state.update { it.copy(marcasVehiculos = marcas) }
                    Log.d(TAG, "Marcas de vehículos cargadas: ${marcas.size}")
                }
                
                // Cargar tipos de combustible
                Log.d(TAG, "=== PETICIÓN TIPOS COMBUSTIBLE ===")
                Log.d(TAG, "URL: vehiculoscombustion/view")
                Log.d(TAG, "Tipo: POST")
                Log.d(TAG, "Body enviado: $requestBody")
                val combustibleResponse = apiService.getTiposCombustible(requestBody)
                if (combustibleResponse.isSuccessful && combustibleResponse.body() != null) {
                    val combustibles = combustibleResponse.body()!!.result.map { CatalogoItem(it.id, it.nombre) }
                    _state.update { it.copy(tiposCombustible = combustibles) }
                    Log.d(TAG, "Tipos de combustible cargados: ${combustibles.size}")
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error al cargar catálogos de vehículos: ${e.message}", e)
                _state.update { it.copy(
                    errorMessage = "Error al cargar catálogos de vehículos: ${e.message}"
                ) }
            }
        }
    }
    
    /**
     * Sends the edited vehicle fields to the server. On success it stores only placa in state and
     * calls onActualizado; the other fields are not kept here.
     */
    fun actualizarDatosVehiculo(
        placa: String,
        vin: String,
        modelo: String,
        linea: String,
        idMarca: Int,
        idTipoCombustible: Int,
        onActualizado: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _state.update { it.copy(
                isLoading = true,
                errorMessage = null,
                showSuccessDialog = false,
                successMessage = null
            ) }
            
            try {
                val userId = userPreferences.userId.first()
                val userIdString = userId.toString()
                val idVehInt = _state.value.idVeh.toIntOrNull() ?: 0
                
                Log.d(TAG, "=== INICIANDO ACTUALIZACIÓN DE VEHÍCULO ===")
                Log.d(TAG, "Operación: ACTUALIZAR VEHÍCULO EXISTENTE (ID: $idVehInt)")
                Log.d(TAG, "idUsu: $userIdString")
                Log.d(TAG, "Datos vehículo: placa=$placa, marca=$idMarca, modelo=$modelo, linea=$linea")
                
                // Estructura de datos para el endpoint de actualización
                val vehiculoData = mapOf(
                    "id" to idVehInt,
                    "placa" to placa,
                    "vin" to vin,
                    "modelo" to modelo,
                    "linea" to linea,
                    "idMarca" to idMarca,
                    "idTcom" to idTipoCombustible,
                    "idUsu" to userIdString
                )
                
                Log.d(TAG, "=== ACTUALIZANDO DATOS VEHÍCULO ===")
                Log.d(TAG, "URL: vehiculos/update")
                Log.d(TAG, "Tipo: POST")
                logRequestBody(vehiculoData)
                val response = apiService.actualizarVehiculo(vehiculoData)
                if (!response.isSuccessful) {
                    _state.update { it.copy(
                        isLoading = false,
                        errorMessage = "Error al actualizar datos del vehículo: ${response.message()}"
                    ) }
                    // isLoading was cleared in the update just above, so returning early leaves no
                    // spinner showing and does not call onActualizado.
                    return@launch
                }
                
                Log.d(TAG, "✅ VEHÍCULO ACTUALIZADO EXITOSAMENTE")
                Log.d(TAG, "Status Code: ${response.code()}")
                
                _state.update { it.copy(
                    placa = placa,
                    isLoading = false,
                    showSuccessDialog = true,
                    successMessage = "Datos del vehículo actualizados exitosamente"
                ) }
                // Runs only on success, on the coroutine's dispatcher, after the state already
                // holds the new placa and the success dialog.
                onActualizado()
                
            } catch (e: Exception) {
                Log.e(TAG, "❌ ERROR AL ACTUALIZAR VEHÍCULO")
                Log.e(TAG, "Error: ${e.message}", e)
                _state.update { it.copy(
                    isLoading = false,
                    errorMessage = "Error al actualizar datos del vehículo: ${e.message}"
                ) }
            }
        }
    }

    /**
     * Passes the application, ApiService and initial vehicle id and placa into the constructor,
     * since the ViewModel has no no-argument constructor.
     */
    class Factory(
        private val application: Application,
        internal val apiService: ApiService,
        private val initialIdVeh: String,
        private val initialPlaca: String
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast below is only reached after this check, so the T returned is this
            // ViewModel type or a supertype of it.
            if (modelClass.isAssignableFrom(VehiculosEquipoViewModel::class.java)) {
                return VehiculosEquipoViewModel(application, apiService, initialIdVeh, initialPlaca) as T
            }
            // Any other requested class is rejected with an exception rather than built.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
