/*
 * Loads one workshop's coordinates from CoordenadasRepository, sorts them into approved, pending
 * and rejected lists, and lets the screen approve, reject or annul, edit and delete them. Two
 * flows hold the state: uiState holds the lists, the selection, dialog flags and messages, and
 * edicionState holds the edit form. Approve, reject and delete send the logged-in user's id, read
 * from UserPreferences, to the repository. On success they reload through cargarTallerCoordenadas
 * with the coordinate's idEst, while a successful edit only patches the local approved list.
 * mostrarDialogoEditar must run before editarCoordenada or eliminarCoordenada, since both read
 * coordenadaParaEditar and return early when it is null.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.data.repository.CoordenadasRepository
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel para la lógica de coordenadas de talleres
 */
class TallerCoordenadasViewModel(
    private val coordenadasRepository: CoordenadasRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {
    
    /**
     * Screen state for the coordinates list, the selection, both dialogs and the messages; every
     * method changes it through update or by assigning a copy.
     */
    private val _uiState = MutableStateFlow(TallerCoordenadasUiState())
    val uiState: StateFlow<TallerCoordenadasUiState> = _uiState.asStateFlow()
    
    /**
     * Kept apart from uiState so the form can change on every keystroke; fields are strings, so
     * the radius may be invalid text until editarCoordenada checks it.
     */
    private val _edicionState = MutableStateFlow(EdicionCoordenadasState())
    val edicionState: StateFlow<EdicionCoordenadasState> = _edicionState.asStateFlow()
    
    /**
     * Carga las coordenadas de un taller específico
     */
    fun cargarTallerCoordenadas(tallerId: Int) {
        // Each call starts a new coroutine and collection; nothing here cancels an earlier one, so
        // a reload started after approve or delete runs alongside any collection still active.
        viewModelScope.launch {
            // Clears only the flag and error; the lists from the previous load stay visible until
            // a result arrives.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            
            try {
                // Every Result the flow emits replaces all three lists, so a later emission
                // overwrites an earlier one; an empty success list gives the name "Taller" and
                // three empty lists.
                coordenadasRepository.getCoordenadasTaller(tallerId).collect { result ->
                    result.fold(
                        onSuccess = { coordenadas ->
                            val nombreTaller = coordenadas.firstOrNull()?.nombreTaller ?: "Taller"
                            
                            // Clasificar coordenadas por estado
                            val aprobadas = coordenadas.filter { it.isAprobadaYActiva }
                            val pendientes = coordenadas.filter { 
                                // Pending and rejected are chosen by estadoCoordenada, but
                                // approved by isAprobadaYActiva, so the three lists are not
                                // guaranteed to split the input exactly.
                                it.estadoCoordenada == EstadoCoordenada.PENDIENTE 
                            }
                            val rechazadas = coordenadas.filter { 
                                it.estadoCoordenada == EstadoCoordenada.RECHAZADA 
                            }
                            
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isLoading = false,
                                    nombreTaller = nombreTaller,
                                    coordenadasAprobadas = aprobadas,
                                    coordenadasPendientes = pendientes,
                                    coordenadasRechazadas = rechazadas,
                                    errorMessage = null
                                )
                            }
                        },
                        onFailure = { exception ->
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isLoading = false,
                                    errorMessage = "Error al cargar coordenadas: ${exception.message}"
                                )
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions thrown by the flow itself rather than wrapped in a Result;
                // since it catches Exception, coroutine cancellation also lands here and sets an
                // error message.
                _uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false,
                        errorMessage = "Error inesperado: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * Selecciona una coordenada del taller
     */
    fun seleccionarCoordenadaTaller(coordenada: TallerCoordenada) {
        // A later reload does not touch this field, so the selection can outlive the lists it came
        // from.
        _uiState.update { currentState ->
            currentState.copy(coordenadaSeleccionada = coordenada, errorMessage = null)
        }
    }
    
    /**
     * Limpia la coordenada seleccionada
     */
    fun limpiarSeleccion() {
        // Leaves the dialog state and the lists unchanged.
        _uiState.update { currentState ->
            currentState.copy(coordenadaSeleccionada = null, errorMessage = null)
        }
    }
    
    /**
     * Limpia mensajes de error y éxito
     */
    fun limpiarMensajesTaller() {
        // successMessage is set only by editarCoordenada and eliminarCoordenada; selection and
        // dialog flags are left unchanged.
        _uiState.update { currentState ->
            currentState.copy(
                errorMessage = null,
                successMessage = null
            )
        }
    }
    
    /**
     * Obtiene la coordenada seleccionada o la primera aprobada disponible
     */
    fun obtenerCoordenadaParaUso(): TallerCoordenada? {
        // An explicit selection wins; otherwise the first approved coordinate is used, and null if
        // there is none, e.g. no selection with approved [A, B] returns A.
        val currentState = _uiState.value
        return currentState.coordenadaSeleccionada 
            ?: currentState.coordenadasAprobadas.firstOrNull()
    }
    
    /**
     * Verifica si hay coordenadas aprobadas disponibles
     */
    fun tieneCoordenadasAprobadas(): Boolean {
        // Reads the last loaded or locally edited list, so it is false before any load completes.
        return _uiState.value.coordenadasAprobadas.isNotEmpty()
    }
    
    /**
     * Obtiene el resumen de coordenadas para mostrar al usuario
     */
    fun obtenerResumenCoordenadas(): String {
        // With 2 approved, 1 pending and 0 rejected this returns "Aprobadas: 2, Pendientes: 1,
        // Rechazadas: 0".
        val state = _uiState.value
        return "Aprobadas: ${state.coordenadasAprobadas.size}, " +
               "Pendientes: ${state.coordenadasPendientes.size}, " +
               "Rechazadas: ${state.coordenadasRechazadas.size}"
    }
    
    /**
     * Aprueba una coordenada pendiente
     */
    fun aprobarCoordenada(coordenada: TallerCoordenada) {
        // Steps: set loading, read the user data, call the repository, then reload on success or
        // write the error on failure.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            
            try {
                // Obtener el userId real del usuario logueado
                val userId = userPreferences.userId.first()
                // first() suspends until each preference flow emits; only userId reaches the
                // repository, while name and role are read for the log lines.
                val userName = userPreferences.userName.first()
                val userRole = userPreferences.roleName.first()
                
                // Debug output under the "coordenadas" tag, while results are logged under the
                // class name.
                android.util.Log.d("coordenadas", "=== APROBAR COORDENADA - DATOS USUARIO ===")
                android.util.Log.d("coordenadas", "Usuario ID: $userId")
                android.util.Log.d("coordenadas", "Usuario Nombre: $userName")
                android.util.Log.d("coordenadas", "Usuario Rol: $userRole")
                android.util.Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                android.util.Log.d("coordenadas", "============================================")
                
                // On success isLoading is not reset here. The reload launched with
                // coordenada.idEst sets it to false when it finishes. A null radioPermitido is
                // sent as 100.
                coordenadasRepository.aprobarCoordenadas(
                    id = coordenada.id,
                    radioPermitido = coordenada.radioPermitido ?: 100, // Usar radio de la coordenada o 100m por defecto
                    observacionesAprobacion = "Aprobado desde la aplicación móvil",
                    idUsu = userId
                ).collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            android.util.Log.d("TallerCoordenadasViewModel", "Coordenada aprobada exitosamente")
                            // Recargar las coordenadas del taller
                            cargarTallerCoordenadas(coordenada.idEst)
                        },
                        onFailure = { error ->
                            android.util.Log.e("TallerCoordenadasViewModel", "Error al aprobar coordenada", error)
                            _uiState.update { 
                                // No reload follows a failure, so loading must be cleared here or
                                // the screen would stay in its loading state.
                                it.copy(
                                    isLoading = false,
                                    errorMessage = "Error al aprobar coordenada: ${error.message}"
                                )
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                // Covers failures thrown outside the Result, such as reading preferences or
                // starting the request.
                android.util.Log.e("TallerCoordenadasViewModel", "Error inesperado al aprobar coordenada", e)
                // Same error shape as the load path, so the screen shows either failure the same
                // way.
                _uiState.update { 
                    it.copy(
                        isLoading = false,
                        errorMessage = "Error inesperado: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * Rechaza una coordenada pendiente o anula una aprobada
     */
    @JvmOverloads
    fun rechazarCoordenada(coordenada: TallerCoordenada, motivoRechazo: String? = null) {
        // Same structure as aprobarCoordenada: loading on, user data, repository call, reload or
        // error.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            
            try {
                // Obtener el userId real del usuario logueado
                val userId = userPreferences.userId.first()
                // As in aprobarCoordenada, name and role are used only in the log.
                val userName = userPreferences.userName.first()
                val userRole = userPreferences.roleName.first()
                
                android.util.Log.d("coordenadas", "=== RECHAZAR COORDENADA - DATOS USUARIO ===")
                android.util.Log.d("coordenadas", "Usuario ID: $userId")
                android.util.Log.d("coordenadas", "Usuario Nombre: $userName")
                android.util.Log.d("coordenadas", "Usuario Rol: $userRole")
                android.util.Log.d("coordenadas", "Coordenada ID: ${coordenada.id}")
                android.util.Log.d("coordenadas", "=============================================")
                
                // A non-blank reason is sent as given; a null or blank one gets a default text
                // chosen by isAprobadaYActiva, e.g. "  " on an approved coordinate sends the
                // annulment text, which lets one call both reject and annul.
                val observacion = motivoRechazo?.takeIf { it.isNotBlank() } ?: if (coordenada.isAprobadaYActiva) {
                    "Coordenada anulada desde la aplicación móvil"
                } else {
                    "Coordenada rechazada desde la aplicación móvil"
                }
                
                // On success isLoading is left true; the reload by idEst clears it when its result
                // arrives.
                coordenadasRepository.rechazarCoordenadas(
                    coordenadaId = coordenada.id,
                    motivoRechazo = observacion,
                    idUsu = userId
                ).collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            android.util.Log.d("TallerCoordenadasViewModel", "Coordenada rechazada exitosamente")
                            // Recargar las coordenadas del taller
                            cargarTallerCoordenadas(coordenada.idEst)
                        },
                        onFailure = { error ->
                            android.util.Log.e("TallerCoordenadasViewModel", "Error al rechazar coordenada", error)
                            _uiState.update { 
                                // Failure ends loading here because no reload runs.
                                it.copy(
                                    isLoading = false,
                                    errorMessage = "Error al rechazar coordenada: ${error.message}"
                                )
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions thrown outside the Result, including cancellation.
                android.util.Log.e("TallerCoordenadasViewModel", "Error inesperado al rechazar coordenada", e)
                _uiState.update { 
                    it.copy(
                        isLoading = false,
                        errorMessage = "Error inesperado: ${e.message}"
                    )
                }
            }
        }
    }
    
    /**
     * Selecciona una coordenada para gestionar (aprobar/rechazar)
     */
    fun seleccionarCoordenadaParaGestion(coordenada: TallerCoordenada) {
        // Only logs; the state change is the update below.
        android.util.Log.d("TallerCoordenadasViewModel", "=== SELECCIONAR COORDENADA PARA GESTION ===")
        android.util.Log.d("TallerCoordenadasViewModel", "Coordenada ID: ${coordenada.id}, Alias: ${coordenada.alias}")
        android.util.Log.d("TallerCoordenadasViewModel", "Estado: ${coordenada.estadoCoordenada}")
        
        // The flag and its target are set together here and cleared together in
        // cerrarDialogoGestion, so the dialog has a coordinate whenever it is shown.
        _uiState.update { currentState ->
            currentState.copy(
                mostrarDialogoGestionCoordenadas = true,
                coordenadaParaGestionar = coordenada
            )
        }
        
        // update runs synchronously, so reading value right after it shows the new flag.
        android.util.Log.d("TallerCoordenadasViewModel", "Estado actualizado - mostrarDialogoGestionCoordenadas: ${_uiState.value.mostrarDialogoGestionCoordenadas}")
        android.util.Log.d("TallerCoordenadasViewModel", "coordenadaParaGestionar: ${_uiState.value.coordenadaParaGestionar?.alias}")
        android.util.Log.d("TallerCoordenadasViewModel", "=== FIN SELECCIONAR COORDENADA PARA GESTION ===")
    }
    
    /**
     * Cierra el diálogo de gestión de coordenadas
     */
    fun cerrarDialogoGestion() {
        // Clears the target with the flag so a later open cannot reuse a stale coordinate.
        _uiState.update { currentState ->
            currentState.copy(
                mostrarDialogoGestionCoordenadas = false,
                coordenadaParaGestionar = null
            )
        }
    }
    
    /**
     * Muestra el diálogo para editar una coordenada aprobada
     */
    fun mostrarDialogoEditar(coordenada: TallerCoordenada) {
        // The form is seeded from the coordinate before the dialog flag is raised, so the dialog
        // opens with the current values.
        android.util.Log.d("TallerCoordenadasViewModel", "Mostrar diálogo editar para: ${coordenada.alias}")
        
        // Inicializar estado de edición con los datos actuales
        _edicionState.value = EdicionCoordenadasState(
            alias = coordenada.alias ?: "",
            radioPermitido = coordenada.radioPermitido?.toString() ?: "",
            observaciones = coordenada.observaciones ?: ""
        )
        
        // Null fields were seeded as empty strings; a null radius gives "", which editarCoordenada
        // rejects until the user types a positive number.
        _uiState.update { currentState ->
            currentState.copy(
                mostrarDialogoEditar = true,
                coordenadaParaEditar = coordenada
            )
        }
    }
    
    /**
     * Cierra el diálogo de edición
     */
    fun cerrarDialogoEditar() {
        // Closing drops the edit target, so editarCoordenada and eliminarCoordenada will return
        // early until the dialog is opened again.
        _uiState.update { currentState ->
            currentState.copy(
                mostrarDialogoEditar = false,
                coordenadaParaEditar = null
            )
        }
        // Discards unsaved input, any validation error and the loading flag together.
        _edicionState.value = EdicionCoordenadasState()
    }
    
    /**
     * Actualiza los datos de edición
     */
    fun actualizarEdicion(
        alias: String? = null,
        radioPermitido: String? = null,
        observaciones: String? = null
    ) {
        // A null argument keeps the current value, so the caller passes only the changed field; an
        // empty string clears a field. The error is cleared on any edit, and isLoading is kept.
        _edicionState.value = _edicionState.value.copy(
            alias = alias ?: _edicionState.value.alias,
            radioPermitido = radioPermitido ?: _edicionState.value.radioPermitido,
            observaciones = observaciones ?: _edicionState.value.observaciones,
            errorMessage = null // Limpiar error al editar
        )
    }
    
    /**
     * Edita una coordenada aprobada usando el endpoint real
     */
    fun editarCoordenada() {
        // Order: require a target, validate the trimmed form, mark loading, send the edit, then
        // patch the list or show the error in the form.
        viewModelScope.launch {
            // Without a prior mostrarDialogoEditar there is no target; the call only logs and
            // changes no state.
            val coordenada = _uiState.value.coordenadaParaEditar ?: run {
                android.util.Log.e("TallerCoordenadasViewModel", "Error: No hay coordenada para editar")
                return@launch
            }
            
            // Values are trimmed before both validation and sending, so "  Norte " is stored as
            // "Norte".
            val alias = _edicionState.value.alias.trim()
            val radioPermitido = _edicionState.value.radioPermitido.trim()
            val observaciones = _edicionState.value.observaciones.trim()
            
            // Validar campos obligatorios
            if (alias.isBlank()) {
                // Validation errors go to edicionState, not uiState, so they show inside the
                // still-open dialog and no request is made.
                _edicionState.value = _edicionState.value.copy(errorMessage = "El alias es obligatorio")
                return@launch
            }
            
            // "  50 " becomes 50 and passes; "0", "-5", "abc" and "50.5" all fail, the last
            // because toIntOrNull accepts only whole numbers.
            val radioInt = radioPermitido.toIntOrNull()
            if (radioInt == null || radioInt <= 0) {
                _edicionState.value = _edicionState.value.copy(errorMessage = "El radio debe ser un número mayor a 0")
                return@launch
            }
            
            // Iniciar carga
            _edicionState.value = _edicionState.value.copy(isLoading = true, errorMessage = null)
            
            // Errors from here on go to edicionState, and the dialog stays open with the typed
            // values.
            try {
                // Obtener el userId real del usuario logueado
                val userId = userPreferences.userId.first()
                
                // Logs the validated values that are about to be sent.
                android.util.Log.d("TallerCoordenadasViewModel", "=== EDITAR COORDENADA ===")
                android.util.Log.d("TallerCoordenadasViewModel", "ID: ${coordenada.id}, Alias: $alias, Radio: $radioInt, Usuario: $userId")
                
                // Usar el endpoint real de edición
                coordenadasRepository.editarCoordenada(
                    id = coordenada.id,
                    alias = alias,
                    radioPermitido = radioInt,
                    observaciones = if (observaciones.isBlank()) null else observaciones,
                    idUsu = userId
                ).collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            android.util.Log.d("TallerCoordenadasViewModel", "Coordenada editada exitosamente")
                            
                            // Actualizar la lista local con los datos editados
                            val coordenadasAprobadasActualizadas = _uiState.value.coordenadasAprobadas.map { c ->
                                if (c.id == coordenada.id) {
                                    // Actualizar con los datos editados
                                    c.copy(
                                        alias = alias,
                                        radioPermitido = radioInt,
                                        observaciones = if (observaciones.isBlank()) null else observaciones
                                    )
                                } else {
                                    // On success there is no reload: only the approved entry with
                                    // the same id is rewritten, a blank observation is stored as
                                    // null to match what was sent, and pending and rejected lists
                                    // stay as they were.
                                    c
                                }
                            }
                            
                            _uiState.value = _uiState.value.copy(
                                coordenadasAprobadas = coordenadasAprobadasActualizadas,
                                successMessage = "Coordenada actualizada exitosamente",
                                mostrarDialogoEditar = false,
                                coordenadaParaEditar = null
                            )
                            
                            // Limpiar estado de edición
                            _edicionState.value = EdicionCoordenadasState()
                        },
                        onFailure = { error ->
                            android.util.Log.e("TallerCoordenadasViewModel", "Error al editar coordenada", error)
                            _edicionState.value = _edicionState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al actualizar la coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches failures outside the Result, such as reading userId or starting the
                // request.
                android.util.Log.e("TallerCoordenadasViewModel", "Error inesperado al editar coordenada", e)
                // Clears loading so the form can be submitted again.
                _edicionState.value = _edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }

    
    /**
     * Elimina una coordenada
     */
    fun eliminarCoordenada() {
        // Deletion acts on coordenadaParaEditar, so it works only while the edit dialog's target
        // is set.
        viewModelScope.launch {
            // With no target it logs and returns before loading is set, so no state changes.
            val coordenada = _uiState.value.coordenadaParaEditar ?: run {
                android.util.Log.e("TallerCoordenadasViewModel", "Error: No hay coordenada para eliminar")
                return@launch
            }
            
            // Iniciar carga
            _edicionState.value = _edicionState.value.copy(isLoading = true, errorMessage = null)
            
            // The loading flag is already set, so every path below must either clear it or replace
            // edicionState.
            try {
                android.util.Log.d("TallerCoordenadasViewModel", "=== ELIMINAR COORDENADA ===")
                android.util.Log.d("TallerCoordenadasViewModel", "ID: ${coordenada.id}")
                
                // userId is read inside the argument list, so a failure to read it is also caught
                // below; on success the dialog closes, the form resets and the workshop list
                // reloads by idEst.
                coordenadasRepository.eliminarCoordenada(
                    id = coordenada.id,
                    idUsu = userPreferences.userId.first()
                ).collect { result ->
                    result.fold(
                        onSuccess = {
                            _uiState.value = _uiState.value.copy(
                                successMessage = "Coordenada eliminada exitosamente",
                                mostrarDialogoEditar = false,
                                coordenadaParaEditar = null
                            )
                            // Limpiar estado de edición
                            _edicionState.value = EdicionCoordenadasState()
                            cargarTallerCoordenadas(coordenada.idEst)
                        },
                        onFailure = { error ->
                            _edicionState.value = _edicionState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Error al eliminar la coordenada"
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // On an unexpected failure the dialog stays open with its error, and the lists are
                // not reloaded.
                android.util.Log.e("TallerCoordenadasViewModel", "Error al eliminar coordenada", e)
                _edicionState.value = _edicionState.value.copy(
                    isLoading = false,
                    errorMessage = "Error inesperado: ${e.message}"
                )
            }
        }
    }
}
