/*
 * Backs a vehicle registration form. It keeps one immutable RegistrarVehiculoState in a StateFlow,
 * seeded from the constructor ids and workshop name, and every callback replaces that state
 * through update with copy. Creating the ViewModel loads the fuel-type catalog and then the brand
 * catalog from ApiService. registrarVehiculo checks the required fields in a fixed order, posts a
 * RegistroVehiculoRequest, and on success sets registroExitoso, navegar and idVehRegistrado;
 * limpiarError, resetNavigation and resetearFormulario clear those flags again.
 * obtenerDatosParaNavegacion makes a separate OkHttp GET with the stored bearer token and returns
 * the vehicle details as URL-encoded JSON.
 */
package com.cysarix.socanextapp.ui.certificacion.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.CatalogoItem
import com.cysarix.socanextapp.data.models.EntityRequest
import com.cysarix.socanextapp.data.models.RegistroVehiculoRequest
import com.cysarix.socanextapp.data.models.VehiculoDetalleCompleto
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.network.ApiService
import com.cysarix.socanextapp.ui.certificacion.models.RegistrarVehiculoState
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * ViewModel para manejar la lógica de registro de vehículos
 */
class RegistrarVehiculoViewModel(
    application: Application,
    idProg: Int,
    idEnt: Int,
    idTaller: Int,
    idEva: Int,
    nomTaller: String
) : AndroidViewModel(application) {

    /**
     * Shared Retrofit service used for both catalog calls and for the registration POST; the
     * vehicle-detail lookup below bypasses it and uses OkHttp directly.
     */
    private val apiService: ApiService = ApiClient.apiService
    /**
     * Read only through userId, which fills idUsu in the registration request;
     * obtenerDatosCompletosPorId builds its own UserPreferences to read the token.
     */
    private val userPreferences = UserPreferences(application)
    /**
     * Used here only to turn the request and the response into JSON strings for the debug log; the
     * request object itself is what goes to apiService.
     */
    private val gson = Gson()

    /**
     * The constructor values are copied in once; every other field starts at the
     * RegistrarVehiculoState defaults, and each later change goes through _state.update so readers
     * of state always see a whole, consistent snapshot.
     */
    private val _state = MutableStateFlow(
        RegistrarVehiculoState(
            idProg = idProg,
            idEnt = idEnt,
            idTaller = idTaller,
            idEva = idEva,
            nombreTaller = nomTaller
        )
    )
    /**
     * Read-only view for the UI; only this class can write through _state.
     */
    val state: StateFlow<RegistrarVehiculoState> = _state.asStateFlow()

    /**
     * The catalog load starts as soon as the ViewModel is created, so isLoading can already be
     * true before the user touches the form.
     */
    init {
        cargarCatalogos()
    }

    private fun cargarCatalogos() {
        // idEnt is captured as a String before launching because EntityRequest takes it in that
        // form, and both catalog calls reuse the same request.
        val idEnt = _state.value.idEnt.toString()

        viewModelScope.launch {
            try {
                // isLoading is only cleared by the brand step or by the catch block. A fuel-type
                // failure does not stop the brand call. Example: fuel fails and brands succeed
                // gives isLoading false and the brand list filled, while the fuel-type error
                // message stays, because the brand update does not touch error.
                _state.update { it.copy(isLoading = true) }
                Log.d(DEBUG_TAG, "Obteniendo catálogos. idEnt: $idEnt")

                val idEntRequest = EntityRequest(idEnt)

                val tiposCombustibleResponse = apiService.getTiposCombustible(idEntRequest)
                if (tiposCombustibleResponse.isSuccessful && tiposCombustibleResponse.body() != null) {
                    // The non-null check on the line above guards the !!; each server item is
                    // reduced to a CatalogoItem holding only its id and nombre.
                    val tiposCombustible = tiposCombustibleResponse.body()!!.result.map {
                        CatalogoItem(it.id, it.nombre)
                    }
                    Log.d(DEBUG_TAG, "Tipos combustible obtenidos: ${tiposCombustible.size}")
                    _state.update { it.copy(tiposCombustible = tiposCombustible) }
                } else {
                    Log.e(TAG, "Error obteniendo tipos de combustible: ${tiposCombustibleResponse.message()}")
                    _state.update { it.copy(error = "Error al cargar tipos de combustible") }
                }

                // The brand request always runs after the fuel-type step, whatever that step's
                // result was, unless that step threw.
                val marcasResponse = apiService.getMarcasVehiculos(idEntRequest)
                if (marcasResponse.isSuccessful && marcasResponse.body() != null) {
                    val marcas = marcasResponse.body()!!.result.map {
                        CatalogoItem(it.id, it.nombre)
                    }
                    Log.d(DEBUG_TAG, "Marcas obtenidas: ${marcas.size}")
                    // The brand call is the last step, so this is where loading ends on the normal
                    // path.
                    _state.update { it.copy(marcas = marcas, isLoading = false) }
                } else {
                    Log.e(TAG, "Error obteniendo marcas: ${marcasResponse.message()}")
                    _state.update { it.copy(isLoading = false, error = "Error al cargar marcas de vehículos") }
                }
            } catch (e: Exception) {
                // Any exception, whether network or parsing, skips the remaining steps. If the
                // fuel-type call throws, brands are never requested.
                Log.e(TAG, "Error cargando catálogos: ${e.message}")
                _state.update { it.copy(isLoading = false, error = "Error de conexión: ${e.message}") }
            }
        }
    }

    /**
     * Kotlin's uppercase() ignores the device locale, so "abc123" is always stored as "ABC123".
     */
    fun onPlacaChange(placa: String) {
        _state.update { it.copy(placa = placa.uppercase()) }
    }

    /**
     * VIN is uppercased the same way as the plate before it is stored.
     */
    fun onVinChange(vin: String) {
        _state.update { it.copy(vin = vin.uppercase()) }
    }

    /**
     * Id, display name and dropdown closing are set in a single update, so observers never see a
     * chosen id with the menu still open.
     */
    fun onMarcaSelected(id: Int, nombre: String) {
        _state.update { 
            it.copy(
                idMarca = id,
                marcaSeleccionada = nombre,
                marcasExpanded = false
            ) 
        }
    }

    fun onTipoCombustibleSelected(id: Int, nombre: String) {
        _state.update {
            it.copy(
                idTipoCombustible = id,
                tipoCombustibleSeleccionado = nombre,
                tiposCombustibleExpanded = false
            )
        }
    }

    fun onSistemaAlimentacionSelected(id: Int, nombre: String) {
        _state.update {
            it.copy(
                idSistemaAlimentacion = id,
                sistemaAlimentacionSeleccionado = nombre,
                sistemasAlimentacionExpanded = false
            )
        }
    }

    /**
     * && binds tighter than ||, so the test reads empty OR (all digits AND at most 4 chars).
     * Example: "" and "2024" are stored, while "20245" and "20a4" are dropped and the previous
     * value stays.
     */
    fun onModeloChange(modelo: String) {
        // Solo permitir números, de hasta 4 dígitos
        if (modelo.isEmpty() || modelo.all { it.isDigit() } && modelo.length <= 4) {
            _state.update { it.copy(modelo = modelo) }
        }
    }

    /**
     * Unlike plate and VIN, the line text is stored exactly as typed.
     */
    fun onLineaChange(linea: String) {
        _state.update { it.copy(linea = linea) }
    }
    
    fun onTipoInspeccionSelected(id: Int, nombre: String) {
        _state.update {
            it.copy(
                idTipoInspeccion = id,
                tipoInspeccionSeleccionado = nombre,
                tiposInspeccionExpanded = false
            )
        }
    }

    // Callbacks para notificar cambios de estado de los dropdowns
    fun onMarcasExpandedChange(expanded: Boolean) {
        // These expanded flags only drive the dropdown menus; the selection callbacks also reset
        // them to false.
        _state.update { it.copy(marcasExpanded = expanded) }
    }

    fun onTiposCombustibleExpandedChange(expanded: Boolean) {
        _state.update { it.copy(tiposCombustibleExpanded = expanded) }
    }

    fun onSistemasAlimentacionExpandedChange(expanded: Boolean) {
        _state.update { it.copy(sistemasAlimentacionExpanded = expanded) }
    }

    fun onTiposInspeccionExpandedChange(expanded: Boolean) {
        _state.update { it.copy(tiposInspeccionExpanded = expanded) }
    }

    /**
     * Método principal para registrar un vehículo
     */
    fun registrarVehiculo() {
        // Validation runs in the coroutine and stops at the first failing check. The order is
        // placa, vin, idMarca, idTipoCombustible, modelo, linea, then idTipoInspeccion, so with an
        // empty plate and an empty VIN only the plate message is shown. isBlank also rejects
        // whitespace-only text, and ids of 0 or less count as not selected.
        viewModelScope.launch {
            if (state.value.placa.isBlank()) {
                _state.update { it.copy(error = "La placa es requerida") }
                return@launch
            }
            
            if (state.value.vin.isBlank()) {
                _state.update { it.copy(error = "El VIN es requerido") }
                return@launch
            }
            
            if (state.value.idMarca <= 0) {
                _state.update { it.copy(error = "Debe seleccionar una marca") }
                return@launch
            }
            
            if (state.value.idTipoCombustible <= 0) {
                _state.update { it.copy(error = "Debe seleccionar el tipo de combustible") }
                return@launch
            }
            
            if (state.value.modelo.isBlank()) {
                _state.update { it.copy(error = "El año modelo es requerido") }
                return@launch
            }
            
            if (state.value.linea.isBlank()) {
                _state.update { it.copy(error = "La línea es requerida") }
                return@launch
            }
            
            // Validación para Tipo Inspección
            if (state.value.idTipoInspeccion <= 0) {
                _state.update { it.copy(error = "Debe seleccionar un tipo de inspección") }
                return@launch
            }

            // error is cleared only after all checks pass, so a validation message stays visible
            // until the next attempt that gets this far.
            _state.update { it.copy(isLoading = true, error = null) }

            try {
                // first() suspends until the preferences flow emits a user id. The request then
                // reads the current state field by field. idSisAli falls back to 1 when no feeding
                // system is chosen (id 0 or less), and ids are sent as strings where the request
                // expects them.
                val idUsuario = userPreferences.userId.first().toString()
                // Crear la solicitud de registro
                val requestData = RegistroVehiculoRequest(
                    placa = state.value.placa,
                    idMarca = state.value.idMarca,
                    idTcom = state.value.idTipoCombustible,
                    modelo = state.value.modelo,
                    linea = state.value.linea,
                    vin = state.value.vin,
                    idUsu = idUsuario,
                    idEnt = state.value.idEnt.toString(),
                    idTaller = state.value.idTaller.toString(),
                    idProg = state.value.idProg.toString(),
                    idSisAli = if (state.value.idSistemaAlimentacion > 0) state.value.idSistemaAlimentacion else 1
                )
                
                // Log de payload para depuración
                Log.d(DEBUG_TAG, "=== INICIANDO REGISTRO DE VEHÍCULO ===")
                // Fields such as idVeh, tipo, idTipo, estado, noPlaca and idClase are not passed
                // above, so these lines log the RegistroVehiculoRequest defaults for them.
                Log.d(DEBUG_TAG, "Operación: CREAR NUEVO VEHÍCULO")
                Log.d(DEBUG_TAG, "URL: /vehiculos/store")
                Log.d(DEBUG_TAG, "Tipo de petición: POST")
                Log.d(DEBUG_TAG, "Payload:")
                Log.d(DEBUG_TAG, "idVeh: ${requestData.idVeh}")
                Log.d(DEBUG_TAG, "placa: ${requestData.placa}")
                Log.d(DEBUG_TAG, "tipo: ${requestData.tipo}")
                Log.d(DEBUG_TAG, "idMarca: ${requestData.idMarca}")
                Log.d(DEBUG_TAG, "idTipo: ${requestData.idTipo}")
                Log.d(DEBUG_TAG, "idTcom: ${requestData.idTcom}")
                Log.d(DEBUG_TAG, "modelo: ${requestData.modelo}")
                Log.d(DEBUG_TAG, "linea: ${requestData.linea}")
                Log.d(DEBUG_TAG, "vin: ${requestData.vin}")
                Log.d(DEBUG_TAG, "idUsu: ${requestData.idUsu}")
                Log.d(DEBUG_TAG, "estado: ${requestData.estado}")
                Log.d(DEBUG_TAG, "idEnt: ${requestData.idEnt}")
                Log.d(DEBUG_TAG, "noPlaca: ${requestData.noPlaca}")
                Log.d(DEBUG_TAG, "noVin: ${requestData.noVin}")
                Log.d(DEBUG_TAG, "noChips: ${requestData.noChips}")
                Log.d(DEBUG_TAG, "idTaller: ${requestData.idTaller}")
                Log.d(DEBUG_TAG, "idProg: ${requestData.idProg}")
                Log.d(DEBUG_TAG, "idClase: ${requestData.idClase}")
                Log.d(DEBUG_TAG, "idSubMar: ${requestData.idSubMar}")
                Log.d(DEBUG_TAG, "idSisAli: ${requestData.idSisAli}")
                
                // Mostrar el JSON completo que se enviará
                val jsonPayload = gson.toJson(requestData)
                // Gson's output of the same object is only logged; it is not the payload handed to
                // registrarVehiculo.
                Log.d(DEBUG_TAG, "JSON COMPLETO ENVIADO: $jsonPayload")
                
                // Enviar la petición
                val response = apiService.registrarVehiculo(requestData)
                
                // Code and headers are logged before any branching, so every outcome, including
                // 500, leaves a trace.
                Log.d(DEBUG_TAG, "====== REGISTRAR VEHÍCULO - RESPUESTA DETALLADA ======")
                Log.d(DEBUG_TAG, "Código HTTP: ${response.code()}")
                Log.d(DEBUG_TAG, "Headers: ${response.headers()}")
                
                // Si es un error 500, registrar el mensaje y mostrar el error
                if (response.code() == 500) {
                    // A 500 is answered with a fixed message, and the error body is not read. Any
                    // other failure status goes to extractUserFriendlyError further down.
                    Log.e(DEBUG_TAG, "ERROR 500: Error interno del servidor")
                    Log.e(DEBUG_TAG, "Mensaje de error: ${response.message()}")
                    _state.update { 
                        it.copy(
                            isLoading = false, 
                            error = "Error del servidor (500). Verifique los datos e intente nuevamente."
                        ) 
                    }
                    return@launch
                }
                
                // isSuccessful already covers every 2xx code, 201 included, so any 2xx lands here.
                if (response.isSuccessful || response.code() == 201) {
                    val responseBody = response.body()
                    Log.d(DEBUG_TAG, "===== DETALLES DE RESPUESTA =====")
                    Log.d(DEBUG_TAG, "Éxito (success en body): ${responseBody?.success}")
                    Log.d(DEBUG_TAG, "Mensaje en body: ${responseBody?.message}")
                    Log.d(DEBUG_TAG, "statusCode en body: ${responseBody?.statusCode}")
                    Log.d(DEBUG_TAG, "idVeh directo en body: ${responseBody?.idVeh}")
                    Log.d(DEBUG_TAG, "idVeh en data: ${responseBody?.data?.idVeh}")
                    Log.d(DEBUG_TAG, "OBJETO DESERIALIZADO (con valores por defecto): ${gson.toJson(responseBody)}")

                    // Se busca el idVeh en la raíz del body y luego en data; si no aparece se usa ""
                    val idVeh = try {
                        // The id is taken from the body root when it is a non-empty string,
                        // otherwise from data.idVeh via toString, otherwise "". Example: root
                        // idVeh "" with data.idVeh 42 gives "42". Even when "" results,
                        // registroExitoso and navegar are still set to true.
                        if (!responseBody?.idVeh.isNullOrEmpty()) {
                            Log.d(DEBUG_TAG, "Usando idVeh directo del formato documentado: ${responseBody?.idVeh}")
                            responseBody?.idVeh ?: ""
                        } else {
                            val idVehData = responseBody?.data?.idVeh
                            if (idVehData != null) {
                                Log.d(DEBUG_TAG, "Usando idVeh de object data: $idVehData")
                                idVehData.toString()
                            } else {
                                Log.d(DEBUG_TAG, "No se encontró idVeh en ninguna parte de la respuesta, pero el código es 201")
                                ""
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(DEBUG_TAG, "Error al extraer idVeh: ${e.message}", e)
                        ""
                    }

                    Log.d(DEBUG_TAG, "idVeh final extraído: '$idVeh'")
                    Log.d(
                        DEBUG_TAG,
                        "Estado previo - registroExitoso: ${_state.value.registroExitoso}, idVehRegistrado: ${_state.value.idVehRegistrado}"
                    )
                    // One update sets all success flags together, so an observer sees navegar and
                    // idVehRegistrado change at the same moment.
                    _state.update {
                        it.copy(
                            placa = requestData.placa,
                            isLoading = false,
                            error = null,
                            registroExitoso = true,
                            navegar = true,
                            idVehRegistrado = idVeh
                        )
                    }
                    Log.d(
                        DEBUG_TAG,
                        "Estado actualizado - registroExitoso: ${_state.value.registroExitoso}, idVehRegistrado: ${_state.value.idVehRegistrado}"
                    )
                    // Only logs the route values; the navigation itself happens outside this
                    // class.
                    Log.d(
                        DEBUG_TAG,
                        "NAVEGACIÓN PRÓXIMA A VEHICULOS_EQUIPO/${_state.value.idVehRegistrado}/${_state.value.placa}"
                    )
                } else if (response.isSuccessful) {
                    val responseBody = response.body()
                    Log.d(DEBUG_TAG, "Éxito: ${responseBody?.success}")
                    Log.d(DEBUG_TAG, "Mensaje: ${responseBody?.message}")
                    
                    // Log del objeto completo deserializado con los valores por defecto aplicados
                    Log.d(DEBUG_TAG, "OBJETO DESERIALIZADO (con valores por defecto): ${gson.toJson(responseBody)}")
                    
                    try {
                        // A null body, a null data or a null idVeh each give an empty string here.
                        val idVeh = responseBody?.data?.idVeh?.toString() ?: ""
                        _state.update { 
                            it.copy(
                                isLoading = false,
                                error = null,
                                registroExitoso = true,
                                navegar = true,
                                idVehRegistrado = idVeh
                            ) 
                        }
                    } catch (e: Exception) {
                        Log.e(DEBUG_TAG, "Error al extraer idVeh: ${e.message}")
                        _state.update { 
                            it.copy(
                                isLoading = false,
                                error = null,
                                registroExitoso = true,
                                navegar = true,
                                idVehRegistrado = ""
                            ) 
                        }
                    }
                } else {
                    // Leer el cuerpo del error
                    val errorBody = response.errorBody()?.string() ?: "Error desconocido"
                    // string() reads the error body once; when no body exists the text "Error
                    // desconocido" is used, which matches no specific case below and gets the
                    // generic message.
                    Log.e(DEBUG_TAG, "Error en respuesta: $errorBody")
                    
                    // Extraer un mensaje más simple para el usuario
                    val userFriendlyError = extractUserFriendlyError(errorBody)
                    
                    _state.update { 
                        it.copy(
                            isLoading = false,
                            error = userFriendlyError
                        ) 
                    }
                }
            } catch (e: Exception) {
                // Also covers failures while reading userId or building the request. The exception
                // message goes through the same matcher, so a missing message yields the generic
                // text.
                Log.e(DEBUG_TAG, "Error al registrar vehículo", e)
                
                // Intentar extraer un mensaje más amigable del error
                val userFriendlyError = extractUserFriendlyError(e.message ?: "Error desconocido")
                
                _state.update {
                    it.copy(
                        isLoading = false,
                        error = userFriendlyError
                    )
                }
            }
        }
    }
    
    // Método para extraer un mensaje de error más amigable
    private fun extractUserFriendlyError(errorBody: String): String {
        // Casos comunes de errores con mensajes más amigables
        return when {
            // Cases are tested top-down with case-sensitive contains, and the first match wins.
            // Example: a body with "Duplicate entry", "vin" and "SQLSTATE" but no "placa" gets the
            // VIN message, because that case comes before SQLSTATE.
            errorBody.contains("Duplicate entry") && errorBody.contains("placa") -> 
                "La placa o VIN ingresados ya están registrados. Por favor, verifica e intenta con otra."
            
            errorBody.contains("Duplicate entry") && errorBody.contains("vin") -> 
                "El VIN proporcionado ya está registrado. Por favor, verifica e intenta con otro."
            
            errorBody.contains("SQLSTATE") -> 
                "Error en la base de datos. Por favor, verifica los datos e intenta nuevamente."
            
            // Only the exact lowercase doctype marker is matched.
            errorBody.contains("<!doctype html>") -> 
                "Error en el servidor. Por favor, intenta más tarde."
            
            else -> "Error: No se pudo registrar el vehículo. Intenta nuevamente."
        }
    }

    /**
     * Also resets registroExitoso, but leaves navegar and idVehRegistrado as they were.
     */
    fun limpiarError() {
        _state.update { it.copy(error = null, registroExitoso = false) }
    }

    /**
     * Clears the navigation trigger and the stored id together so a later observer does not
     * navigate again with a stale id.
     */
    fun resetNavigation() {
        _state.update { it.copy(navegar = false, idVehRegistrado = "") }
    }

    /**
     * The texts, names, selected ids and flags are cleared. idVehRegistrado and the expanded
     * flags keep their previous values.
     */
    fun resetearFormulario() {
        // Catalog lists and the constructor values (idProg, idEnt, idTaller, idEva, nombreTaller)
        // are not touched, so the form can be reused without reloading the catalogs.
        _state.update {
            it.copy(
                placa = "",
                vin = "",
                idMarca = 0,
                idTipoCombustible = 0,
                idSistemaAlimentacion = 0,
                idTipoInspeccion = 0,
                marcaSeleccionada = "",
                tipoCombustibleSeleccionado = "",
                sistemaAlimentacionSeleccionado = "",
                modelo = "",
                linea = "",
                tipoInspeccionSeleccionado = "",
                isLoading = false,
                error = null,
                registroExitoso = false,
                navegar = false
            )
        }
    }

    /**
     * Obtiene los datos completos del vehículo usando el idVeh
     */
    suspend fun obtenerDatosCompletosPorId(idVeh: String): VehiculoDetalleCompleto? {
        return try {
            // The token comes from a fresh UserPreferences via first(); idVeh is put into the URL
            // path as given.
            val token = UserPreferences(getApplication()).token.first()
            val client = OkHttpClient()
            val request = Request.Builder()
                .url("https://backend.example/app/public/api/vehiculos/$idVeh")
                .addHeader("Authorization", "Bearer $token")
                .get()
                .build()
            // execute() blocks, so it runs on the IO dispatcher rather than the caller's thread.
            val response = withContext(Dispatchers.IO) { client.newCall(request).execute() }
            // Only a 2xx response reaches the parsing step; a null or empty body gives null
            // instead of an object.
            if (response.isSuccessful) {
                val json = response.body?.string()
                if (json.isNullOrEmpty()) {
                    Log.e(DEBUG_TAG, "Respuesta vacía al obtener datos del vehículo")
                    null
                } else {
                    // Gson maps the JSON onto VehiculoDetalleCompleto; malformed JSON throws and
                    // ends in the catch below as null.
                    val vehiculo = Gson().fromJson(json, VehiculoDetalleCompleto::class.java)
                    Log.d(DEBUG_TAG, "Datos completos del vehículo obtenidos: $vehiculo")
                    vehiculo
                }
            } else {
                Log.e(DEBUG_TAG, "Error al obtener datos del vehículo: ${response.code} - ${response.message}")
                // The failure path closes the response explicitly, because its body is never read.
                response.close()
                null
            }
        } catch (e: Exception) {
            // Network, parsing and preference errors all collapse to null, so callers cannot tell
            // a missing vehicle from a failed call.
            Log.e(DEBUG_TAG, "Excepción al obtener datos del vehículo: ${e.message}", e)
            null
        }
    }

    /**
     * Parses with Gson above but serializes with kotlinx.serialization, then URL-encodes the
     * result so it can travel as one route argument. Example: {"a":1} becomes %7B%22a%22%3A1%7D. A
     * null vehicle or a serialization failure returns null.
     */
    suspend fun obtenerDatosParaNavegacion(idVeh: String): String? {
        val vehiculo = obtenerDatosCompletosPorId(idVeh)
        return if (vehiculo != null) {
            try {
                val vehiculoJson = Json.encodeToString(VehiculoDetalleCompleto.serializer(), vehiculo)
                URLEncoder.encode(vehiculoJson, "UTF-8")
            } catch (e: Exception) {
                Log.e(DEBUG_TAG, "Error al serializar datos del vehículo: ${e.message}", e)
                null
            }
        } else {
            null
        }
    }

    companion object {
        /**
         * Used only for the catalog-loading errors; every other log in this class uses DEBUG_TAG.
         */
        private const val TAG = "RegistrarVehiculoVM" // TAG genérico
        private const val DEBUG_TAG = "com.cysarix.socanextapp-iButton" // TAG específico
    }
}
