/*
 * Reads the user, entity and role ids from UserPreferences once when the ViewModel is created and
 * stores them in the state. When all three are positive, it asks the API for the workshops of that
 * entity. One SeleccionarTallerState flow holds the full list, the filtered list, the search text,
 * the loading flag and any error. Every change goes through update with copy, so observers only
 * ever see complete snapshots. onSearchQueryChange refilters the loaded list locally without a new
 * request, and obtenerParametrosTaller turns a chosen workshop into a map of named integer ids.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.TallerInfo
import com.cysarix.socanextapp.data.models.TallerRequest
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SeleccionarTallerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes the mutable flow; the UI gets the read-only state view below.
     */
    private val _state = MutableStateFlow(SeleccionarTallerState())
    val state: StateFlow<SeleccionarTallerState> = _state.asStateFlow()

    private val apiService = com.cysarix.socanextapp.data.network.ApiClient.apiService
    private val userPreferences = UserPreferences(application)

    init {
        // Runs once per instance inside viewModelScope, so the load is cancelled if the ViewModel
        // is cleared before it finishes.
        viewModelScope.launch {
            try {
                // first() takes the current stored value and stops collecting, so a later change
                // to the preferences does not reload the list.
                val userId = userPreferences.userId.first()
                val entityId = userPreferences.entityId.first()
                val roleId = userPreferences.roleId.first()

                // Log para debug
                android.util.Log.d("com.cysarix.socanextapp-iButton", "=== DATOS DE SESIÓN ====")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "userId (idEva): $userId")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "entityId (idEnt): $entityId")
                android.util.Log.d("com.cysarix.socanextapp-iButton", "roleId (idRol): $roleId")

                // The ids are saved even when they are not valid, so the state always shows what
                // the session held.
                _state.update { it.copy(userId = userId, entityId = entityId, roleId = roleId) }
                // A zero or negative id counts as a missing session. For example, entityId 0 skips
                // the request and sets only the error, leaving isLoading unchanged.
                if (userId > 0 && entityId > 0 && roleId > 0) {
                    cargarTalleresParaSeleccion(userId, entityId, roleId)
                } else {
                    _state.update {
                        it.copy(
                            error = "No se encontró información de sesión completa"
                        )
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("SeleccionarTallerVM", "Error obteniendo datos de usuario: ${e.message}")
                _state.update {
                    it.copy(
                        error = "Error de sesión: ${e.message}"
                    )
                }
            }
        }
    }

    private suspend fun cargarTalleresParaSeleccion(userId: Int, entityId: Int, roleId: Int) {
        // Clears any earlier error before the call, so a stale message does not stay next to the
        // spinner.
        _state.update { it.copy(isLoading = true, error = null) }

        try {
            // Usar entityId como idEnt en la petición
            val request = TallerRequest(idEnt = entityId)

            // Log para debug
            android.util.Log.d("com.cysarix.socanextapp-iButton", "=== ENVIANDO SOLICITUD A API ====")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "URL: https://api.example/app/public/api/estaciones/viewestaent")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Parámetros: ${Gson().toJson(request)}")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Iniciando llamada a API...")

            val response = apiService.getTalleres(request)

            android.util.Log.d("com.cysarix.socanextapp-iButton", "Respuesta recibida. Código HTTP: ${response.code()}")

            // Success needs both a 2xx code and a non-null body; a 2xx reply with no body falls to
            // the else branch and shows "Error: <code>".
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!

                // The body carries its own status code. An HTTP 200 whose body reports 404 becomes
                // "Error 404", and the previous list is kept.
                if (body.statusCode == 200) {
                    val talleres = body.result
                    // Both lists get the same result, so everything is shown at first; any query
                    // typed before the load finished is not applied to it.
                    _state.update {
                        it.copy(
                            talleres = talleres,
                            filteredTalleres = talleres,
                            isLoading = false,
                            error = null
                        )
                    }
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "=== RESPUESTA EXITOSA ====")
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "Talleres cargados: ${talleres.size}")
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "Datos talleres: ${Gson().toJson(talleres)}")
                } else {
                    _state.update {
                        it.copy(
                            error = "Error ${body.statusCode}",
                            isLoading = false
                        )
                    }
                    android.util.Log.e("com.cysarix.socanextapp-iButton", "=== ERROR RESPUESTA API ====")
                    android.util.Log.e("com.cysarix.socanextapp-iButton", "Código de error: ${body.statusCode}")
                    android.util.Log.e("com.cysarix.socanextapp-iButton", "Respuesta completa: ${Gson().toJson(body)}")
                }
            } else {
                _state.update {
                    it.copy(
                        error = "Error: ${response.code()}",
                        isLoading = false
                    )
                }
                android.util.Log.e("com.cysarix.socanextapp-iButton", "=== ERROR HTTP ====")
                android.util.Log.e("com.cysarix.socanextapp-iButton", "Código HTTP: ${response.code()}")
                android.util.Log.e("com.cysarix.socanextapp-iButton", "Mensaje: ${response.message()}")
                // The error body is read in its own try, so a failure here is only logged and
                // never reaches the outer catch, which would replace the message with "Error de
                // conexión".
                try {
                    val errorBody = response.errorBody()?.string() ?: "Sin cuerpo de error"
                    android.util.Log.e("com.cysarix.socanextapp-iButton", "Cuerpo del error: $errorBody")
                } catch (e: Exception) {
                    android.util.Log.e("com.cysarix.socanextapp-iButton", "No se pudo leer el cuerpo del error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            // Any exception thrown by the call, such as a network or conversion failure, ends here
            // and stops the loading state.
            _state.update {
                it.copy(
                    error = "Error de conexión: ${e.message}",
                    isLoading = false
                )
            }
            android.util.Log.e("com.cysarix.socanextapp-iButton", "=== EXCEPCIÓN EN LLAMADA API ====")
            android.util.Log.e("com.cysarix.socanextapp-iButton", "Tipo de excepción: ${e.javaClass.simpleName}")
            android.util.Log.e("com.cysarix.socanextapp-iButton", "Mensaje: ${e.message}")
            e.printStackTrace()
        }
    }

    fun onSearchQueryChange(query: String) {
        // Filtering always starts from the full talleres list rather than the previous result, so
        // deleting characters widens the matches again.
        val filteredTalleres = if (query.isEmpty()) {
            _state.value.talleres
        } else {
            // Matching is case-insensitive on the name or the address, and a null address never
            // matches. For example, "norte" matches "Taller NORTE" and the address "Av. Norte 12".
            _state.value.talleres.filter { taller ->
                taller.nomTaller.contains(query, ignoreCase = true) ||
                        (taller.direccion?.contains(query, ignoreCase = true) ?: false)
            }
        }

        // The query and its result are written in one update, so the UI never shows one without
        // the other.
        _state.update {
            it.copy(
                searchQuery = query,
                filteredTalleres = filteredTalleres
            )
        }
    }

    /**
     * idProg and idTaller both take taller.id, idEnt comes from the workshop itself, and idEva is
     * fixed at 0; the state is not read or changed.
     */
    fun obtenerParametrosTaller(taller: TallerInfo): Map<String, Int> {
        return mapOf(
            "idProg" to taller.id,
            "idEnt" to taller.idEnt,
            "idTaller" to taller.id,
            "idEva" to 0
        )
    }

    companion object {
    }
}
