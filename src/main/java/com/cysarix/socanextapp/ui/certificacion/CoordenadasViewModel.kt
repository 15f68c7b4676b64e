/*
 * Holds the state of a workshop-coordinates screen and drives it. The screen loads workshops,
 * opens one with its coordinates, and registers new coordinates from typed text or the device's
 * last known location. It also edits, deletes, approves and rejects coordinates, and searches the
 * workshop list. Three MutableStateFlows are shared by every method: _uiState for the list, the
 * selection and the dialog flags, _registroState for the registration form, and _edicionState for
 * the edit form. Network work runs in viewModelScope coroutines that collect repository flows of
 * Result and fold each outcome into that state. Some calls depend on state set by earlier ones:
 * registrarCoordenadas reads the workshop stored by mostrarDialogoRegistrar or seleccionarTaller,
 * and editarCoordenada and eliminarCoordenada read the coordinate stored by mostrarDialogoEditar.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.data.models.TallerRequest
import com.cysarix.socanextapp.data.preferences.TallerUsagePreferences
import com.cysarix.socanextapp.data.repository.CoordenadasRepository
import com.cysarix.socanextapp.data.repository.TallerRepository
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.CoordenadasUiState
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.ErrorDetalladoInfo
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.RegistroCoordenadasState
import com.google.android.gms.location.LocationServices
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ViewModel para el manejo de coordenadas de talleres
 */
class CoordenadasViewModel(
    internal val coordenadasRepository: CoordenadasRepository,
    private val tallerRepository: TallerRepository,
    private val userPreferences: UserPreferences,
    private val tallerUsagePreferences: TallerUsagePreferences,
    private val context: Context
) : ViewModel() {

    /**
     * Built once from the constructor context and used only by obtenerUbicacionActual; the same
     * context also provides the app label shown in the permission-denied message.
     */
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Marked internal rather than private because the collectors built in the two load methods
     * receive this ViewModel instance, and internal members are reachable from anywhere in the
     * same module.
     */
    internal val _uiState = MutableStateFlow(CoordenadasUiState())
    val uiState: StateFlow<CoordenadasUiState> = _uiState.asStateFlow()

    /**
     * The registration form. mostrarDialogoRegistrar and ocultarDialogoRegistrar both replace it
     * with a fresh default, so text typed for one workshop does not reappear when the dialog is
     * opened for another.
     */
    internal val _registroState = MutableStateFlow(RegistroCoordenadasState())
    val registroState: StateFlow<RegistroCoordenadasState> = _registroState.asStateFlow()

    /**
     * The edit form. mostrarDialogoEditar fills it from the chosen coordinate, cerrarDialogoEditar
     * resets it, and editarCoordenada validates and sends its values.
     */
    internal val _edicionState = MutableStateFlow(EdicionCoordenadasState())
    val edicionState: StateFlow<EdicionCoordenadasState> = _edicionState.asStateFlow()

    /**
     * Carga la lista de talleres disponibles para registrar coordenadas
     */
    fun cargarTalleresParaCoordenadas() {
        viewModelScope.launch {
            // Preservar mensaje de éxito antes de limpiar estados
            val mensajeExito = _uiState.value.successMessage

            // Only the loading and error fields change here. The current talleres list and any
            // active search stay as they are while the new request runs.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            try {
                // The argument is the fixed value 3, whereas
                // cargarTalleresParaCoordenadasConEntidad builds the same request type from its
                // idEnt parameter. confirmarDialogoExito reloads through this method, so it also
                // uses the fixed value.
                val request = TallerRequest(3)
                // collect suspends until the repository flow completes. Each emission is handed to
                // CargarTalleresCollector along with the success message captured before loading
                // began.
                tallerRepository.getTalleres(request).collect(CargarTalleresCollector(this@CoordenadasViewModel, mensajeExito))
            } catch (e: Exception) {
                // Exceptions thrown by the flow or by the collector end up here. The captured
                // success message is written back, so a failed reload does not erase a message the
                // user has not yet dismissed.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}",
                    successMessage = mensajeExito
                )
            }
        }
    }

    /**
     * Carga la lista de talleres con coordenadas por entidad
     */
    fun cargarTalleresParaCoordenadasConEntidad(idEnt: Int) {
        // Same sequence as cargarTalleresParaCoordenadas; the only differences are that the
        // request carries the caller's idEnt and the emissions go to
        // CargarTalleresConEntidadCollector.
        viewModelScope.launch {
            // Preservar mensaje de éxito antes de limpiar estados
            val mensajeExito = _uiState.value.successMessage

            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            try {
                val request = TallerRequest(idEnt)
                // Each emission is passed to the entity-specific collector together with the
                // preserved success message.
                tallerRepository.getTalleres(request).collect(CargarTalleresConEntidadCollector(this@CoordenadasViewModel, mensajeExito))
            } catch (e: Exception) {
                // On an exception the loading flag is cleared and the preserved success message is
                // restored, as in the version without an entity.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}",
                    successMessage = mensajeExito
                )
            }
        }
    }

    /**
     * Selecciona un taller y carga sus coordenadas; registrarUso = false recarga sin contar un uso
     */
    fun seleccionarTaller(taller: TallerConCoordenadas, registrarUso: Boolean = true) {
        // Runs in its own coroutine, so callers that are already inside a coroutine (approval and
        // rejection) continue without waiting for this reload to finish.
        viewModelScope.launch {
            // Loading is shown before the usage count is updated. The count is written only when
            // registrarUso is true, so reloads triggered by approval or rejection leave it
            // unchanged.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // Registrar el uso del taller
            if (registrarUso) tallerUsagePreferences.incrementarUsoTaller(taller.tallerInfo.id)

            try {
                // Debug: Log para verificar el taller actualizado
                Log.d("CoordenadasViewModel", "=== SELECCIONANDO TALLER ===")
                Log.d("CoordenadasViewModel", "Taller ID: ${taller.tallerInfo.id}")
                Log.d("CoordenadasViewModel", "Taller Nombre: ${taller.tallerInfo.nomTaller}")
                Log.d("CoordenadasViewModel", "Coordenadas actuales en taller: ${taller.coordenadas.size}")

                // Both outcomes store the workshop and leave the list view, so the detail screen
                // opens even when its coordinates fail to load. On failure coordenadasTaller keeps
                // its previous value; after volverAListaTalleres that is an empty list, so the
                // screen shows no coordinates and displays the error.
                coordenadasRepository.getCoordenadasTaller(taller.tallerInfo.id)
                    .collect { result ->
                        result.fold(
                            onSuccess = { coordenadas ->
                                _uiState.value = _uiState.value.copy(
                                    isLoading = false,
                                    tallerSeleccionado = taller,
                                    coordenadasTaller = coordenadas,
                                    mostrandoListaTalleres = false
                                )
                            },
                            onFailure = { error ->
                                _uiState.value = _uiState.value.copy(
                                    isLoading = false,
                                    tallerSeleccionado = taller,
                                    mostrandoListaTalleres = false,
                                    errorMessage = error.message ?: "Error al cargar coordenadas"
                                )
                            }
                        )
                    }
            } catch (e: Exception) {
                // This branch runs only for exceptions. It also clears the chosen coordinate and
                // the validation flag, but it leaves mostrandoListaTalleres unchanged, unlike the
                // two Result branches.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    tallerSeleccionado = taller,
                    coordenadasSeleccionadas = null,
                    errorMessage = "Error inesperado al cargar coordenadas: ${e.message}",
                    seleccionHabilitadaValidar = false
                )
            }
        }
    }

    /**
     * Muestra el diálogo para registrar nuevas coordenadas desde la lista de talleres
     */
    fun mostrarDialogoRegistrar(taller: TallerConCoordenadas) {
        // The target of the registration dialog is stored separately from tallerSeleccionado, so a
        // workshop can be registered from the list without being opened. registrarCoordenadas
        // checks this field first.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoRegistrar = true,
            tallerParaRegistrar = taller
        )
        // Starts the form empty each time the dialog opens.
        _registroState.value = RegistroCoordenadasState()
    }

    /**
     * Oculta el diálogo de registro de coordenadas
     */
    fun ocultarDialogoRegistrar() {
        // Clearing tallerParaRegistrar makes registrarCoordenadas fall back to tallerSeleccionado
        // the next time it runs.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoRegistrar = false,
            tallerParaRegistrar = null
        )
        _registroState.value = RegistroCoordenadasState()
    }

    /**
     * Muestra el diálogo de éxito después del registro
     */
    fun mostrarDialogoExito(mensaje: String) {
        // The banner-style successMessage is cleared while the dialog carries its own text in
        // mensajeExito.
        _uiState.value = _uiState.value.copy(
            successMessage = null,
            mostrarDialogoExito = true,
            mensajeExito = mensaje
        )
    }

    /**
     * Confirma el diálogo de éxito y actualiza la lista
     */
    fun confirmarDialogoExito() {
        // Returns the screen to the workshop list with every selection and dialog cleared. The
        // reload that follows preserves successMessage, which mostrarDialogoExito already set to
        // null, so no banner comes back after the dialog closes.
        _uiState.value = _uiState.value.copy(
            tallerSeleccionado = null,
            coordenadasSeleccionadas = null,
            mostrarDialogoRegistrar = false,
            tallerParaRegistrar = null,
            seleccionHabilitada = true,
            mostrarDialogoExito = false,
            mensajeExito = null,
            mostrandoListaTalleres = true
        )
        // Actualizar la lista automáticamente
        cargarTalleresParaCoordenadas()
    }

    /**
     * Actualiza el estado del registro de coordenadas
     */
    fun actualizarRegistro(
        latitud: String? = null,
        longitud: String? = null,
        alias: String? = null,
        observaciones: String? = null
    ) {
        // A null argument keeps the current field, but an empty string replaces it. For example,
        // actualizarRegistro(alias = "") clears the alias, while actualizarRegistro(latitud = "1")
        // leaves the alias alone. Every call clears errorMessage.
        _registroState.value = _registroState.value.copy(
            latitud = latitud ?: _registroState.value.latitud,
            longitud = longitud ?: _registroState.value.longitud,
            alias = alias ?: _registroState.value.alias,
            observaciones = observaciones ?: _registroState.value.observaciones,
            errorMessage = null
        )
    }

    /**
     * Registra las coordenadas en el taller seleccionado
     */
    fun registrarCoordenadas() {
        // The workshop chosen in the registration dialog takes priority over the one opened in
        // detail view. If neither is set, the first check below stops the method.
        val tallerSeleccionado = _uiState.value.tallerParaRegistrar ?: _uiState.value.tallerSeleccionado
        val registro = _registroState.value

        // The checks run synchronously, before any coroutine starts. The first failing check
        // writes its message into the form and returns, so at most one message is shown.
        if (tallerSeleccionado == null) {
            _registroState.value = registro.copy(errorMessage = "No hay taller seleccionado")
            return
        }

        if (registro.alias.isBlank()) {
            _registroState.value = registro.copy(errorMessage = "El alias es requerido")
            return
        }

        if (registro.latitud.isBlank() || registro.longitud.isBlank()) {
            _registroState.value = registro.copy(errorMessage = "Las coordenadas son requeridas")
            return
        }

        // Validar formato de coordenadas con sanitización automática
        var latitud = registro.latitud.toDoubleOrNull()
        // Text such as "-12.5" parses here directly and skips the sanitizing branch. Sanitizing
        // runs only when at least one of the two fields fails to parse.
        var longitud = registro.longitud.toDoubleOrNull()

        if (latitud == null || longitud == null) {
            // Intentar sanitizar las coordenadas
            val (latitudSanitizada, longitudSanitizada) = sanitizarCoordenadas(registro.latitud, registro.longitud)
            // Only the sanitized copies are parsed; the form fields keep the text the user typed.
            // Example: "-12,345678" becomes "-12.345678", which parses to -12.345678. Degree
            // notation is not converted: "12°30'" loses its symbols and becomes "1230", which
            // parses to 1230.0 and is refused as out of range.
            latitud = latitudSanitizada.toDoubleOrNull()
            longitud = longitudSanitizada.toDoubleOrNull()

            // Si aún no se puede convertir o queda fuera de rango, mostrar diálogo de error detallado
            if (latitud == null || longitud == null || latitud !in -90.0..90.0 || longitud !in -180.0..180.0) {
                // A value that cannot be recovered opens the detailed error dialog instead of
                // setting errorMessage, so the form itself shows no inline message in this case.
                mostrarDialogoErrorDetallado(
                    latitudOriginal = registro.latitud,
                    longitudOriginal = registro.longitud,
                    latitudSanitizada = latitudSanitizada,
                    longitudSanitizada = longitudSanitizada,
                    errorOriginal = "No se pudieron convertir las coordenadas a números válidos"
                )
                // Returning here means no coroutine is launched and the loading flag is never set.
                return
            }
        }

        // The coroutine captures the workshop, the snapshot registro, and the parsed numbers that
        // were validated above.
        viewModelScope.launch {
            // The loading state is built from the snapshot taken when the method was called, and
            // the failure branches below restore from the same snapshot.
            _registroState.value = registro.copy(isLoading = true, errorMessage = null)

            try {
                // Obtener datos del usuario
                val entityId = userPreferences.entityId.first()
                val userId = userPreferences.userId.first()

                // Both numbers are non-null at this point: either they parsed directly, or the
                // sanitized branch would have returned. The alias cannot be blank because it was
                // rejected earlier, while blank observaciones are sent as null. On success the
                // form is reset, the registration dialog is closed (which resets the form again),
                // and the success dialog opens.
                coordenadasRepository.registrarCoordenadas(
                    idEst = tallerSeleccionado.tallerInfo.id,
                    alias = registro.alias.takeIf { it.isNotBlank() },
                    latitud = latitud!!,
                    longitud = longitud!!,
                    observaciones = registro.observaciones.takeIf { it.isNotBlank() },
                    idEnt = entityId,
                    idUsu = userId
                ).collect { result ->
                    result.fold(
                        onSuccess = { mensaje ->
                            _registroState.value = RegistroCoordenadasState()
                            // Cerrar diálogo de registro y mostrar diálogo de éxito
                            ocultarDialogoRegistrar()
                            mostrarDialogoExito("Coordenadas registradas exitosamente")
                        },
                        onFailure = { error ->
                            _registroState.value = registro.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al registrar coordenadas"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the two preference reads or from the repository flow end up
                // here. The form returns to the snapshot with loading off, so the dialog stays
                // open with its values intact.
                Log.e("CoordenadasViewModel", "Excepción al registrar coordenadas: ${e.message}")
                _registroState.value = registro.copy(
                    isLoading = false,
                    errorMessage = "Error al obtener información del usuario: ${e.message}"
                )
            }
        }
    }

    /**
     * Limpia mensajes de éxito y error
     */
    fun limpiarMensajesCoordenadasYRegistro() {
        // Clears messages on both the screen state and the registration form, but leaves the
        // detailed error dialog and the location error untouched.
        _uiState.value = _uiState.value.copy(
            successMessage = null,
            errorMessage = null
        )
        _registroState.value = _registroState.value.copy(errorMessage = null)
    }

    /**
     * Obtiene la ubicación actual del dispositivo y actualiza los campos de coordenadas
     */
    fun obtenerUbicacionActual() {
        // Actualizar estado para mostrar que se está obteniendo la ubicación
        _registroState.value = _registroState.value.copy(obteniendoUbicacion = true, errorUbicacion = null)

        // lastLocation returns the most recent cached fix, which can be null, and reports its
        // result through the listeners after this method has returned. The catch blocks below only
        // handle exceptions thrown while the request is being made.
        try {
            // Intentar obtener la ubicación actual
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        // String.format without a Locale uses the device's default locale. On a
                        // locale that writes decimal commas, the fields receive text such as
                        // "-12,345678". registrarCoordenadas then fails the first parse and
                        // recovers it through sanitizarCoordenada, which turns the comma into a
                        // point.
                        Log.d("CoordenadasViewModel", "Ubicación GPS obtenida exitosamente: lat=${location.latitude}, lon=${location.longitude}")
                        Log.d("CoordenadasViewModel", "Precisión de ubicación: ${if (location.hasAccuracy()) location.accuracy else Float.MAX_VALUE}m")
                        // Actualizar siempre los campos de coordenadas con la ubicación encontrada
                        _registroState.value = _registroState.value.copy(
                            latitud = String.format("%.6f", location.latitude),
                            longitud = String.format("%.6f", location.longitude),
                            obteniendoUbicacion = false,
                            errorUbicacion = null
                        )
                    } else {
                        // A null result is reported as a location error, and the typed coordinates
                        // stay as they were.
                        Log.w("CoordenadasViewModel", "No se pudo obtener la ubicación actual - location es null")
                        _registroState.value = _registroState.value.copy(
                            obteniendoUbicacion = false,
                            errorUbicacion = "No se pudo obtener la ubicación actual. Verifica que:\n• El GPS esté activado\n• Tengas conexión a internet\n• Estés en un área con buena señal GPS"
                        )
                    }
                }
                .addOnFailureListener { exception ->
                    Log.e("CoordenadasViewModel", "Error al obtener ubicación GPS", exception)

                    // Proporcionar mensajes más específicos según el tipo de error
                    val mensajeError = when {
                        // The checks are case-insensitive substring matches on the exception
                        // message, and the first match wins. For example, a message containing
                        // "network_error" gets the network text. A null message skips all three
                        // checks and falls through to the generic text with "Error desconocido".
                        exception.message?.contains("PERMISSION_DENIED", true) == true -> {
                            "Permisos de ubicación denegados. Ve a Configuración > Aplicaciones > " +
                            "${context.packageManager.getApplicationLabel(context.applicationInfo)} > Permisos y activa la ubicación."
                        }
                        exception.message?.contains("NETWORK_ERROR", true) == true -> {
                            "Error de red al obtener ubicación. Verifica tu conexión a internet."
                        }
                        exception.message?.contains("TIMEOUT", true) == true -> {
                            "Tiempo de espera agotado. Intenta nuevamente en un área con mejor señal GPS."
                        }
                        else -> {
                            "Error al obtener ubicación: ${exception.message ?: "Error desconocido"}"
                        }
                    }

                    // The location error is written from the failure listener, and
                    // obteniendoUbicacion is cleared here just as in the success and null cases.
                    _registroState.value = _registroState.value.copy(
                        obteniendoUbicacion = false,
                        errorUbicacion = mensajeError
                    )
                }
        } catch (e: SecurityException) {
            // Covers a missing location permission detected while the request is being made. The
            // guidance text is fixed and does not include the app label.
            Log.e("CoordenadasViewModel", "SecurityException - Permisos de ubicación no concedidos", e)
            _registroState.value = _registroState.value.copy(
                obteniendoUbicacion = false,
                errorUbicacion = "Permisos de ubicación no concedidos.\n\nPara usar esta función:\n" +
                        "1. Ve a Configuración del dispositivo\n" +
                        "2. Busca 'Aplicaciones' o 'Apps'\n" +
                        "3. Encuentra esta aplicación\n" +
                        "4. Toca 'Permisos'\n" +
                        "5. Activa 'Ubicación'"
            )
        } catch (e: Exception) {
            // Any other synchronous exception also clears the in-progress flag, so the UI does not
            // stay stuck waiting for a location.
            Log.e("CoordenadasViewModel", "Error inesperado al obtener ubicación", e)
            _registroState.value = _registroState.value.copy(
                obteniendoUbicacion = false,
                errorUbicacion = "Error inesperado al obtener ubicación: ${e.message ?: "Error desconocido"}"
            )
        }
    }

    /**
     * Valida si es posible asignar chips al taller seleccionado
     */
    fun validarAsignacionChip(): Boolean {
        // Reads the current snapshot and changes no state.
        val tallerSeleccionado = _uiState.value.tallerSeleccionado
        val coordenadaSeleccionada = _uiState.value.coordenadasSeleccionadas

        // A null workshop gives false, because null == true is false. A coordinate must also be
        // chosen.
        return tallerSeleccionado?.puedeAsignarChips() == true && coordenadaSeleccionada != null
    }

    /**
     * Regresa a la lista de talleres
     */
    fun volverAListaTalleres() {
        // Clears every selection-related field and the loaded coordinates. The talleres list and
        // the search text are kept, so the list reappears as it was left.
        _uiState.value = _uiState.value.copy(
            tallerSeleccionado = null,
            coordenadasSeleccionadas = null,
            seleccionHabilitadaValidar = false,
            seleccionHabilitada = true,
            coordenadasTaller = emptyList(),
            coordenadaSeleccionadaParaAsignacion = null,
            mostrandoListaTalleres = true
        )
    }

    /**
     * Selecciona una coordenada para validación de ubicación
     */
    fun seleccionarCoordenadaParaValidacion(coordenada: TallerCoordenada) {
        // Only these debug log lines run when the coordinate is not approved and active.
        Log.d("CoordenadasViewModel", "=== SELECCIONAR COORDENADA PARA VALIDACION ===")
        Log.d("CoordenadasViewModel", "Coordenada ID: ${coordenada.id}, Alias: ${coordenada.alias}")
        Log.d("CoordenadasViewModel", "Autorizado: ${coordenada.autorizado}, Estado: ${coordenada.estado}")
        Log.d("CoordenadasViewModel", "isAprobadaYActiva(): ${coordenada.isAprobadaYActiva}")

        // Coordinates that are not approved and active leave the state unchanged, so no validation
        // dialog opens for them.
        if (coordenada.isAprobadaYActiva) {
            Log.d("CoordenadasViewModel", "Coordenada aprobada - Activando diálogo de validación")
            _uiState.value = _uiState.value.copy(
                mostrarDialogoValidacionUbicacion = true,
                coordenadaParaValidar = coordenada
            )
            Log.d("CoordenadasViewModel", "Estado actualizado - mostrarDialogoValidacionUbicacion: ${_uiState.value.mostrarDialogoValidacionUbicacion}")
            Log.d("CoordenadasViewModel", "coordenadaParaValidar: ${_uiState.value.coordenadaParaValidar?.alias}")
        } else {
            Log.d("CoordenadasViewModel", "Coordenada NO aprobada - No se muestra diálogo")
        }
        Log.d("CoordenadasViewModel", "=== FIN SELECCIONAR COORDENADA PARA VALIDACION ===")
    }

    /**
     * Cierra el diálogo de validación de ubicación
     */
    fun cerrarDialogoValidacion() {
        // Closing the dialog also drops the pending coordinate, which makes a later
        // confirmarValidacionExitosa do nothing.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoValidacionUbicacion = false,
            coordenadaParaValidar = null
        )
    }

    /**
     * Confirma la validación de ubicación
     */
    fun confirmarValidacionExitosa() {
        // confirmarValidacionExitosa moves the pending coordinate into
        // coordenadaSeleccionadaParaAsignacion and enables validated selection. If no coordinate
        // is pending, the method does nothing.
        val coordenadaParaValidar = _uiState.value.coordenadaParaValidar
        if (coordenadaParaValidar != null) {
            _uiState.value = _uiState.value.copy(
                mostrarDialogoValidacionUbicacion = false,
                coordenadaParaValidar = null,
                seleccionHabilitadaValidar = true, // Habilita selección de validación
                coordenadaSeleccionadaParaAsignacion = coordenadaParaValidar
            )
        }
    }

    /**
     * Selecciona una coordenada para gestión (tap simple)
     */
    fun seleccionarCoordenadaParaGestion(coordenada: TallerCoordenada) {
        Log.d("CoordenadasViewModel", "=== SELECCIONAR COORDENADA PARA GESTION ===")
        Log.d("CoordenadasViewModel", "Coordenada ID: ${coordenada.id}, Alias: ${coordenada.alias}")
        Log.d("CoordenadasViewModel", "Estado: ${coordenada.estadoCoordenada}")

        // Unlike the validation path, this opens the management dialog for a coordinate in any
        // state.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoGestionCoordenadas = true,
            coordenadaParaGestionar = coordenada
        )

        Log.d("CoordenadasViewModel", "Estado actualizado - mostrarDialogoGestionCoordenadas: ${_uiState.value.mostrarDialogoGestionCoordenadas}")
        Log.d("CoordenadasViewModel", "coordenadaParaGestionar: ${_uiState.value.coordenadaParaGestionar?.alias}")
        Log.d("CoordenadasViewModel", "=== FIN SELECCIONAR COORDENADA PARA GESTION ===")
    }

    /**
     * Cierra el diálogo de gestión de coordenadas
     */
    fun cerrarDialogoGestion() {
        // Closing the management dialog does not touch the edit dialog or the edit form.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoGestionCoordenadas = false,
            coordenadaParaGestionar = null
        )
    }

    /**
     * Muestra el diálogo de edición de coordenadas
     */
    fun mostrarDialogoEditar(coordenada: TallerCoordenada) {
        Log.d("coordenadas", "=== MOSTRAR DIALOGO EDITAR ===")
        Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
        Log.d("coordenadas", "Alias actual: ${coordenada.alias}")
        Log.d("coordenadas", "Radio actual: ${coordenada.radioPermitido}")
        Log.d("coordenadas", "Observaciones actuales: ${coordenada.observaciones}")

        // Missing values get defaults in the form. A null radius shows as "50", whereas
        // aprobarCoordenada sends 100 when the radius is null. A null alias becomes "", which
        // editarCoordenada rejects until the user types one.
        _edicionState.value = EdicionCoordenadasState(
            alias = coordenada.alias ?: "",
            radioPermitido = coordenada.radioPermitido?.toString() ?: "50",
            observaciones = coordenada.observaciones ?: ""
        )
        // editarCoordenada and eliminarCoordenada both read coordenadaParaEditar, so this dialog
        // must be opened before either of them is called.
        _uiState.value = _uiState.value.copy(
            mostrarDialogoEditar = true,
            coordenadaParaEditar = coordenada
        )
    }

    /**
     * Cierra el diálogo de edición de coordenadas
     */
    fun cerrarDialogoEditar() {
        Log.d("coordenadas", "Cerrando diálogo de edición")
        _uiState.value = _uiState.value.copy(
            mostrarDialogoEditar = false,
            coordenadaParaEditar = null
        )
        // The reset also clears isLoading, so a successful edit or delete ends with the form idle.
        _edicionState.value = EdicionCoordenadasState()
    }

    /**
     * Actualiza el estado de edición de coordenadas
     */
    fun actualizarEdicion(
        alias: String? = null,
        radioPermitido: String? = null,
        observaciones: String? = null
    ) {
        // Same null rule as actualizarRegistro: null keeps a field, while any string, including an
        // empty one, replaces it. Every call clears errorMessage.
        _edicionState.value = _edicionState.value.copy(
            alias = alias ?: _edicionState.value.alias,
            radioPermitido = radioPermitido ?: _edicionState.value.radioPermitido,
            observaciones = observaciones ?: _edicionState.value.observaciones,
            errorMessage = null
        )
    }

    /**
     * Edita la coordenada seleccionada
     */
    fun editarCoordenada() {
        // Unlike registration, validation runs inside the coroutine, so messages appear after a
        // dispatch rather than immediately.
        viewModelScope.launch {
            try {
                val coordenada = _uiState.value.coordenadaParaEditar
                // With no target coordinate the method returns after logging and shows no message
                // in the form.
                if (coordenada == null) {
                    Log.e("coordenadas", "Error: No hay coordenada para editar")
                    return@launch
                }

                // The trimmed values are the ones both validated and sent, so an alias of "  Norte
                // " is saved as "Norte".
                val alias = _edicionState.value.alias.trim()
                val radioPermitido = _edicionState.value.radioPermitido.trim()
                val observaciones = _edicionState.value.observaciones.trim()

                // Validaciones
                if (alias.isBlank()) {
                    _edicionState.value = _edicionState.value.copy(
                        errorMessage = "El alias es obligatorio"
                    )
                    return@launch
                }

                // For example, " 30 " trims to "30" and is accepted as 30, while "0", "-5", "2.5"
                // and "abc" are all rejected with the same message.
                val radio = radioPermitido.toIntOrNull()
                if (radio == null || radio <= 0) {
                    _edicionState.value = _edicionState.value.copy(
                        errorMessage = "El radio debe ser un número mayor a 0"
                    )
                    return@launch
                }

                _edicionState.value = _edicionState.value.copy(isLoading = true, errorMessage = null)

                // Obtener datos del usuario
                val usuarioId = userPreferences.userId.first()
                // The user name is read only for the debug log below.
                val usuarioNombre = userPreferences.userName.first()

                Log.d("coordenadas", "=== EDITAR COORDENADA ===")
                Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                Log.d("coordenadas", "Usuario ID: $usuarioId")
                Log.d("coordenadas", "Usuario Nombre: $usuarioNombre")
                Log.d("coordenadas", "Nuevo Alias: $alias")
                Log.d("coordenadas", "Nuevo Radio: $radio")
                Log.d("coordenadas", "Nuevas Observaciones: $observaciones")
                Log.d("coordenadas", "========================")

                // Blank observaciones are sent as null. On success the local list is patched only
                // if a workshop is open, and updatedAt comes from the device clock. On failure the
                // dialog stays open with the form's values and the error.
                coordenadasRepository.editarCoordenada(
                    id = coordenada.id,
                    alias = alias,
                    radioPermitido = radio,
                    observaciones = observaciones.takeIf { it.isNotBlank() },
                    idUsu = usuarioId
                ).collect { result ->
                    result.fold(
                        onSuccess = { mensaje ->
                            Log.d("coordenadas", "Coordenada editada exitosamente: $mensaje")

                            // Actualizar la coordenada en el taller seleccionado si existe
                            val tallerSeleccionado = _uiState.value.tallerSeleccionado
                            if (tallerSeleccionado != null) {
                                // Only the entry whose id matches the edited coordinate is
                                // replaced; all other entries are returned unchanged.
                                val coordenadasActualizadas = _uiState.value.coordenadasTaller.map { coord ->
                                    if (coord.id == coordenada.id) {
                                        coord.copy(
                                            alias = alias,
                                            radioPermitido = radio,
                                            observaciones = observaciones.takeIf { it.isNotBlank() },
                                            updatedAt = java.time.LocalDateTime.now()
                                                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                                        )
                                    } else {
                                        coord
                                    }
                                }

                                // The list is patched locally with no reload, unlike approval and
                                // rejection.
                                _uiState.value = _uiState.value.copy(
                                    coordenadasTaller = coordenadasActualizadas
                                )
                            }

                            // Cerrar diálogo y resetear estado
                            cerrarDialogoEditar()
                        },
                        onFailure = { error ->
                            Log.e("coordenadas", "Error al editar coordenada: ${error.message}")
                            _edicionState.value = _edicionState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al editar la coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // An exception leaves the edit dialog open, clears loading, and shows the
                // exception message.
                Log.e("coordenadas", "Error inesperado al editar coordenada", e)
                _edicionState.value = _edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }

    /**
     * Elimina la coordenada seleccionada
     */
    fun eliminarCoordenada() {
        // The target is the same coordenadaParaEditar used by editing, so deletion also requires
        // mostrarDialogoEditar to have run first.
        viewModelScope.launch {
            try {
                val coordenada = _uiState.value.coordenadaParaEditar
                if (coordenada == null) {
                    Log.e("coordenadas", "Error: No hay coordenada para eliminar")
                    return@launch
                }

                // Deletion has no confirmation step here; loading starts as soon as the coroutine
                // runs.
                _edicionState.value = _edicionState.value.copy(isLoading = true, errorMessage = null)

                // Obtener datos del usuario
                val usuarioId = userPreferences.userId.first()
                val usuarioNombre = userPreferences.userName.first()

                Log.d("coordenadas", "=== ELIMINAR COORDENADA ===")
                Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                Log.d("coordenadas", "Usuario ID: $usuarioId")
                Log.d("coordenadas", "Usuario Nombre: $usuarioNombre")
                Log.d("coordenadas", "===========================")

                // On success the coordinate is removed from the local list and a success message
                // is set, but only when a workshop is open; the dialog then closes either way. On
                // failure the dialog stays open with the error.
                coordenadasRepository.eliminarCoordenada(
                    id = coordenada.id,
                    idUsu = usuarioId
                ).collect { result ->
                    result.fold(
                        onSuccess = { mensaje ->
                            Log.d("coordenadas", "Coordenada eliminada exitosamente: $mensaje")

                            // Remover la coordenada del estado local
                            val tallerSeleccionado = _uiState.value.tallerSeleccionado
                            if (tallerSeleccionado != null) {
                                // Every entry with the deleted id is removed, and the order of the
                                // others is kept.
                                val coordenadasFiltradas = _uiState.value.coordenadasTaller.filter { coord ->
                                    coord.id != coordenada.id
                                }

                                _uiState.value = _uiState.value.copy(
                                    coordenadasTaller = coordenadasFiltradas,
                                    successMessage = "Coordenada eliminada exitosamente"
                                )
                            }

                            // Cerrar diálogo y resetear estado
                            cerrarDialogoEditar()
                        },
                        onFailure = { error ->
                            Log.e("coordenadas", "Error al eliminar coordenada: ${error.message}")
                            _edicionState.value = _edicionState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al eliminar la coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // An exception leaves the edit dialog open with loading cleared.
                Log.e("coordenadas", "Error inesperado al eliminar coordenada", e)
                _edicionState.value = _edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }

    /**
     * Selecciona una coordenada para asignación de chip (tap largo)
     */
    fun seleccionarCoordenadaParaAsignacion(coordenada: TallerCoordenada) {
        // Verificar que la coordenada esté aprobada y activa antes de permitir asignación
        if (coordenada.isAprobadaYActiva) {
            // Has the same effect as confirmarValidacionExitosa but skips the dialog. Coordinates
            // that are not approved and active are ignored.
            _uiState.value = _uiState.value.copy(
                seleccionHabilitadaValidar = true,
                coordenadaSeleccionadaParaAsignacion = coordenada
            )
        }
    }

    /**
     * Carga las coordenadas de cada taller y actualiza la lista ordenada por uso
     */
    internal fun cargarCoordenadasEnSegundoPlano(talleres: List<TallerConCoordenadas>) {
        // map is inline, so the suspending collect can run inside its lambda. The workshops are
        // therefore fetched one after another in a single coroutine, not in parallel. If a fetch
        // fails, that workshop keeps its original entry.
        viewModelScope.launch {
            val talleresActualizados = talleres.map { taller ->
                var tallerActualizado = taller
                // When the flow emits several results, the last successful one wins. The approved
                // flag and the pending and rejected counts are derived from that same list.
                coordenadasRepository.getCoordenadasTaller(taller.tallerInfo.id).collect { result ->
                    result.onSuccess { coordenadas ->
                        tallerActualizado = taller.copy(
                            coordenadas = coordenadas,
                            tieneCoordenadasAprobadas = coordenadas.any { it.isAprobadaYActiva },
                            coordenadasPendientes = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.PENDIENTE },
                            coordenadasRechazadas = coordenadas.count { it.estadoCoordenada == EstadoCoordenada.RECHAZADA }
                        )
                    }
                }
                tallerActualizado
            }

            // Sorting waits until every workshop has been fetched.
            val talleresOrdenados = ordenarTalleresPorUso(talleresActualizados)
            // The filtered list is recomputed with the current search text, so an active search
            // still applies to the refreshed data; isSearchActive is left as it was.
            _uiState.value = _uiState.value.copy(
                talleres = talleresOrdenados,
                talleresFiltrados = filtrarTalleresSinActualizarEstado(talleresOrdenados, _uiState.value.searchText)
            )
        }
    }

    /**
     * Aprueba una coordenada
     */
    fun aprobarCoordenada(coordenada: TallerCoordenada) {
        // The loading and error flags belong to the main screen state, because approval runs from
        // outside the edit form.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

                // Obtener datos del usuario
                val usuarioId = userPreferences.userId.first()
                val usuarioNombre = userPreferences.userName.first()
                // The role and the name are read only for the debug log below.
                val usuarioRol = userPreferences.roleName.first()

                Log.d("coordenadas", "=== APROBAR COORDENADA (CoordenadasViewModel) - DATOS USUARIO ===")
                Log.d("coordenadas", "Usuario ID: $usuarioId")
                Log.d("coordenadas", "Usuario Nombre: $usuarioNombre")
                Log.d("coordenadas", "Usuario Rol: $usuarioRol")
                Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                Log.d("coordenadas", "================================================================")

                // Usar radio de la coordenada o por defecto
                val radio = coordenada.radioPermitido ?: 100 // Radio por defecto si no se especifica
                // This fixed text is sent to the server and also written into the local copy of
                // the coordinate.
                val observaciones = "Aprobado desde la aplicación móvil"

                // On success the coordinate is marked authorized and active locally at once. The
                // coroutine then waits one second inside the collect block and reloads the
                // workshop's coordinates from the server. On failure only the error is shown.
                coordenadasRepository.aprobarCoordenadas(
                    id = coordenada.id,
                    radioPermitido = radio,
                    observacionesAprobacion = observaciones,
                    idUsu = usuarioId
                ).collect { result ->
                    result.fold(
                        onSuccess = { mensaje ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                successMessage = "Coordenada aprobada exitosamente"
                            )
                            // Actualizar la coordenada en el estado (cambio inmediato)
                            val tallerSeleccionado = _uiState.value.tallerSeleccionado
                            if (tallerSeleccionado != null) {
                                // The local copy uses the same radius that was sent to the server,
                                // which is 100 when the coordinate had none.
                                val coordenadasActualizadas = _uiState.value.coordenadasTaller.map { coord ->
                                    if (coord.id == coordenada.id) {
                                        // Actualizar inmediatamente el estado local
                                        coord.copy(
                                            autorizado = 1,
                                            estado = 1,
                                            radioPermitido = radio,
                                            observaciones = observaciones,
                                            updatedAt = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                                        )
                                    } else {
                                        coord
                                    }
                                }
                                // Assigning here makes the change visible during the one-second
                                // wait before the reload.
                                _uiState.value = _uiState.value.copy(
                                    coordenadasTaller = coordenadasActualizadas
                                )

                                // Opcional: Recargar desde servidor después de un breve delay para confirmar cambios
                                kotlinx.coroutines.delay(1000)
                                // This reload goes through seleccionarTaller, which sets isLoading
                                // back to true but does not count another use of the workshop.
                                seleccionarTaller(tallerSeleccionado, registrarUso = false)
                            }
                        },
                        onFailure = { error ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al aprobar coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                Log.e("CoordenadasViewModel", "Error inesperado al aprobar coordenada", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }

    /**
     * Rechaza/elimina/anula una coordenada
     */
    fun rechazarCoordenada(coordenada: TallerCoordenada, motivoRechazo: String? = null) {
        // Rejection of a pending coordinate and cancellation of an approved one use the same
        // repository call. The only difference is the default reason and the success text.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

                // Obtener datos del usuario
                val usuarioId = userPreferences.userId.first()
                val usuarioNombre = userPreferences.userName.first()
                val usuarioRol = userPreferences.roleName.first()

                Log.d("coordenadas", "=== RECHAZAR COORDENADA (CoordenadasViewModel) - DATOS USUARIO ===")
                Log.d("coordenadas", "Usuario ID: $usuarioId")
                Log.d("coordenadas", "Usuario Nombre: $usuarioNombre")
                Log.d("coordenadas", "Usuario Rol: $usuarioRol")
                Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                Log.d("coordenadas", "==================================================================")

                // A reason that is non-blank wins. Otherwise the text depends on the state: for
                // example, motivoRechazo = "  " on an approved, active coordinate sends the
                // cancellation text.
                val motivo = motivoRechazo?.takeIf { it.isNotBlank() } ?: if (coordenada.isAprobadaYActiva) {
                    "Coordenada anulada desde la aplicación móvil"
                } else {
                    "Coordenada rechazada desde la aplicación móvil"
                }

                // The success text is chosen from the coordinate as it was passed in, before the
                // server changed it.
                coordenadasRepository.rechazarCoordenadas(
                    coordenadaId = coordenada.id,
                    motivoRechazo = motivo,
                    idUsu = usuarioId
                ).collect { result ->
                    result.fold(
                        onSuccess = { _ ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                successMessage = if (coordenada.isAprobadaYActiva) {
                                    "Coordenada anulada exitosamente"
                                } else {
                                    "Coordenada rechazada exitosamente"
                                }
                            )
                            // Remover la coordenada del estado (cambio inmediato)
                            val tallerSeleccionado = _uiState.value.tallerSeleccionado
                            if (tallerSeleccionado != null) {
                                // The coordinate is removed locally at once, and then the list is
                                // reloaded after the same one-second delay used by approval.
                                val coordenadasActualizadas = _uiState.value.coordenadasTaller.filter { coord ->
                                    coord.id != coordenada.id
                                }
                                _uiState.value = _uiState.value.copy(
                                    coordenadasTaller = coordenadasActualizadas
                                )

                                // Opcional: Recargar desde servidor después de un breve delay para confirmar cambios
                                kotlinx.coroutines.delay(1000)
                                // As with approval, this reload does not count another use of the
                                // workshop.
                                seleccionarTaller(tallerSeleccionado, registrarUso = false)
                            }
                        },
                        onFailure = { error ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al procesar coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the preference reads or from the repository flow clear loading
                // and show the exception message.
                Log.e("CoordenadasViewModel", "Error inesperado al rechazar coordenada", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }

    /**
     * Ordena los talleres según el uso reciente y estado de coordenadas
     */
    internal fun ordenarTalleresPorUso(talleres: List<TallerConCoordenadas>): List<TallerConCoordenadas> {
        // sortedWith returns a new list and is stable. The ordering rule belongs to the comparator
        // from TallerConCoordenadas, which receives a per-workshop lookup into
        // tallerUsagePreferences.
        return talleres.sortedWith(
            TallerConCoordenadas.comparadorPorUsoYEstado { tallerId ->
                tallerUsagePreferences.obtenerUsoTaller(tallerId)
            }
        )
    }

    /**
     * Actualiza el texto de búsqueda y filtra los talleres
     */
    fun actualizarTextoBusqueda(texto: String) {
        // isSearchActive uses isNotEmpty, but filtering uses isBlank. A search of " " therefore
        // counts as active, and filtering still returns every workshop.
        _uiState.value = _uiState.value.copy(
            searchText = texto,
            isSearchActive = texto.isNotEmpty()
        )

        // Filtrar talleres basado en el texto
        filtrarTalleres(texto)
    }

    /**
     * Filtra la lista de talleres basado en el texto de búsqueda
     */
    private fun filtrarTalleres(textoBusqueda: String) {
        // Filtering always starts from the full talleres list, never from the previous filtered
        // result, so deleting characters from the search widens it again.
        val todosLosTalleres = _uiState.value.talleres

        // Only the empty string takes this shortcut; whitespace-only text goes through the shared
        // filter, which returns the full list.
        if (textoBusqueda.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                talleresFiltrados = todosLosTalleres,
                isSearchActive = false
            )
            return
        }

        // The same helper is used by cargarCoordenadasEnSegundoPlano, so a search and a background
        // refresh filter the same way.
        val talleresFiltrados = filtrarTalleresSinActualizarEstado(todosLosTalleres, textoBusqueda)

        _uiState.value = _uiState.value.copy(
            talleresFiltrados = talleresFiltrados,
            isSearchActive = true
        )
    }

    /**
     * Limpia la búsqueda y restaura la lista completa
     */
    fun limpiarBusqueda() {
        // Restores the full list without recomputing it.
        val todosLosTalleres = _uiState.value.talleres

        _uiState.value = _uiState.value.copy(
            searchText = "",
            isSearchActive = false,
            talleresFiltrados = todosLosTalleres
        )
    }

    /**
     * Obtiene la lista de talleres a mostrar (filtrada o completa)
     */
    fun obtenerTalleresParaMostrar(): List<TallerConCoordenadas> {
        // Chooses the list from the flag rather than from the search text.
        return if (_uiState.value.isSearchActive) {
            _uiState.value.talleresFiltrados
        } else {
            _uiState.value.talleres
        }
    }

    /**
     * Filtra talleres sin actualizar el estado de la UI
     */
    internal fun filtrarTalleresSinActualizarEstado(
        talleres: List<TallerConCoordenadas>,
        textoBusqueda: String
    ): List<TallerConCoordenadas> {
        // A blank query returns the input list itself, not a filtered copy.
        if (textoBusqueda.isBlank()) return talleres

        // The query is lowercased with the default locale and trimmed, so "  NORTE " becomes
        // "norte" and matches a name or address containing "Norte".
        val textoNormalizado = textoBusqueda.lowercase().trim()

        return talleres.filter { taller ->
            val nombre = taller.tallerInfo.nombre.lowercase()
            val direccion = taller.tallerInfo.direccion?.lowercase() ?: ""
            // Phone numbers are not lowercased, so they match only as typed. A missing address,
            // phone or email becomes "" and matches only the empty query, which the blank check
            // already handles.
            val telefono = taller.tallerInfo.telefonos ?: ""
            val email = taller.tallerInfo.email?.lowercase() ?: ""
            val ciudad = taller.tallerInfo.nomCiu.lowercase()

            val coincideNombre = nombre.contains(textoNormalizado)
            val coincideDireccion = direccion.contains(textoNormalizado)
            val coincideTelefono = telefono.contains(textoNormalizado)
            val coincideEmail = email.contains(textoNormalizado)
            val coincideCiudad = ciudad.contains(textoNormalizado)

            // A workshop is kept when any one of the five fields contains the query.
            coincideNombre || coincideDireccion || coincideTelefono || coincideEmail || coincideCiudad
        }
    }

    /**
     * Sanitiza una coordenada individual removiendo caracteres extraños y formatos incorrectos
     */
    private fun sanitizarCoordenada(valor: String): String {
        // Traced example: "  --12,5- " trims to "--12,5-", the comma becomes a point, leading
        // minus signs collapse to one, and the trailing minus is dropped, giving "-12.5". Step 4
        // also deletes letters and inner spaces, so "12 5" becomes "125".
        var sanitizado = valor.trim()

        // 1. Normalizar separadores decimales (convertir comas a puntos)
        sanitizado = sanitizado.replace(",", ".")

        // 2. Normalizar signos negativos especiales
        sanitizado = sanitizado.replace("\u2212", "-") // Signo menos
        sanitizado = sanitizado.replace("\u2013", "-") // En dash
        sanitizado = sanitizado.replace("\u2012", "-") // Figure dash

        // 3. Eliminar caracteres de grados, minutos, segundos
        sanitizado = sanitizado.replace("\u00b0", "") // Símbolo de grados
        // Minute and second marks are deleted rather than converted, so their digits merge with
        // the degrees.
        sanitizado = sanitizado.replace("'", "") // Símbolo de minutos
        sanitizado = sanitizado.replace("\"", "") // Símbolo de segundos
        sanitizado = sanitizado.replace("\u00ba", "") // Ordinal masculino

        // 4. Eliminar caracteres no numéricos excepto punto y guión
        sanitizado = sanitizado.replace(Regex("[^\\d.-]"), "")

        // 5. Limpiar múltiples signos negativos consecutivos (mantener solo uno al inicio)
        sanitizado = sanitizado.replace(Regex("^-+"), "-") // Múltiples al inicio -> uno solo

        // 6. Eliminar guiones al final
        sanitizado = sanitizado.replace(Regex("-+$"), "")

        // 7. Limpiar múltiples puntos decimales (mantener solo uno)
        sanitizado = sanitizado.replace(Regex("\\.+"), ".")

        return sanitizado
    }

    /**
     * Sanitiza las coordenadas del formulario
     */
    private fun sanitizarCoordenadas(latitud: String, longitud: String): Pair<String, String> {
        // Each value is cleaned independently, so one bad field does not affect the other.
        val latSanitizada = sanitizarCoordenada(latitud)
        val lonSanitizada = sanitizarCoordenada(longitud)

        return Pair(latSanitizada, lonSanitizada)
    }

    /**
     * Muestra el diálogo de error detallado con información del sistema
     */
    fun mostrarDialogoErrorDetallado(
        latitudOriginal: String,
        longitudOriginal: String,
        latitudSanitizada: String,
        longitudSanitizada: String,
        errorOriginal: String
    ) {
        // Collects the distinct characters of the raw text that are not digits, a point, a minus
        // or a space. mutableSetOf keeps insertion order, so "12°30'" lists the degree sign before
        // the apostrophe.
        val caracteresEspeciales = mutableSetOf<Char>()

        // Detectar caracteres especiales en coordenadas originales
        (latitudOriginal + longitudOriginal).forEach { char ->
            if (!char.isDigit() && char != '.' && char != '-' && char != ' ') {
                // A comma is not in the allowed set, so raw text containing one is recorded here.
                caracteresEspeciales.add(char)
            }
        }

        // Determinar tipo de error
        val tipoError = when {
            // The first true condition names the error type. For example, latitude "12..5" with
            // longitude "-77" has no special characters and yields MULTIPLES_PUNTOS, while
            // "12°30'" yields CARACTERES_ESPECIALES.
            latitudOriginal.isBlank() || longitudOriginal.isBlank() -> "CAMPOS_VACIOS"
            caracteresEspeciales.isNotEmpty() -> "CARACTERES_ESPECIALES"
            latitudOriginal.contains(',') || longitudOriginal.contains(',') -> "COMA_DECIMAL"
            latitudOriginal.count { it == '.' } > 1 || longitudOriginal.count { it == '.' } > 1 -> "MULTIPLES_PUNTOS"
            latitudOriginal.startsWith('.') || longitudOriginal.startsWith('.') -> "INICIA_CON_PUNTO"
            latitudOriginal.endsWith('.') || longitudOriginal.endsWith('.') -> "TERMINA_CON_PUNTO"
            else -> "FORMATO_INVALIDO"
        }

        // Obtener información del sistema
        val sistemaInfo = "${Build.MANUFACTURER} ${Build.MODEL} (API ${Build.VERSION.SDK_INT})"
        // The timestamp uses the device's local time and default locale.
        val fechaHora = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        val versionApp = "3.4"

        // The lengths of the raw and sanitized texts are stored alongside them; for example, raw
        // "12,5 " (5 characters) sanitizes to "12.5" (4 characters). Loading is cleared at the
        // same time, so the form is idle while the dialog shows.
        _registroState.value = _registroState.value.copy(
            errorDetallado = ErrorDetalladoInfo(
                latitudOriginal = latitudOriginal,
                longitudOriginal = longitudOriginal,
                latitudSanitizada = latitudSanitizada,
                longitudSanitizada = longitudSanitizada,
                errorOriginal = errorOriginal,
                longitudOriginalLength = longitudOriginal.length,
                latitudOriginalLength = latitudOriginal.length,
                longitudSanitizadaLength = longitudSanitizada.length,
                latitudSanitizadaLength = latitudSanitizada.length,
                caracteresEspecialesEncontrados = caracteresEspeciales.joinToString(", ") { it.toString() },
                tipoErrorConversion = tipoError,
                timestamp = fechaHora,
                dispositivoInfo = sistemaInfo,
                versionApp = versionApp
            ),
            mostrarDialogoErrorDetallado = true,
            isLoading = false
        )
    }

    /**
     * Cierra el diálogo de error detallado
     */
    fun cerrarDialogoErrorDetallado() {
        // Closing drops the stored details along with the flag, so the next failure builds a new
        // record.
        _registroState.value = _registroState.value.copy(
            mostrarDialogoErrorDetallado = false,
            errorDetallado = null
        )
    }
}
