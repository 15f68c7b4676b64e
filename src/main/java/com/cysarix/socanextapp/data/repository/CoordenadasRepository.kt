/*
 * Exposes workshop-coordinate operations (register, list, approve, reject, edit, delete) as cold
 * `Flow`s that each yield a `Result`. The public `CoordenadasRepository` methods mostly forward to
 * private top-level functions and pass the repository itself, so those functions can reach the
 * shared `apiService`. The request-handling flows shown here follow the same order. They call one
 * endpoint, check HTTP success, then check for a non-null body, then check the body's own
 * `statusCode`, and emit a single success or failure. Other exceptions become failures, but
 * `CancellationException` is rethrown so coroutine cancellation still propagates. Nothing is sent
 * until a flow is collected.
 */
package com.cysarix.socanextapp.data.repository

import android.content.Context
import android.util.Log

import com.cysarix.socanextapp.data.models.AprobarCoordenadasRequest
import com.cysarix.socanextapp.data.models.CoordenadasPendientesRequest
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.RegistrarCoordenadasRequest
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.data.models.TallerInfo
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.network.ApiService

import com.google.gson.Gson

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds the single `ApiService` from `ApiClient`; the top-level helpers receive this instance as
 * their last argument to get at it.
 */
class CoordenadasRepository(private val context: Context) {
    /**
     * Internal rather than private because the top-level functions below read it through the
     * repository parameter, and a private class member is not visible outside the class.
     */
    internal val apiService: ApiService = ApiClient.apiService
    
    /**
     * Calling this only builds the flow. The POST happens when a collector starts it, and
     * collecting the same flow twice sends the request twice.
     */
    suspend fun registrarCoordenadas(
        idEst: Int,
        alias: String?,
        latitud: Double,
        longitud: Double,
        observaciones: String?,
        idEnt: Int,
        idUsu: Int
    ): Flow<Result<CoordenadasResponse>> {
        return registrar_coordenadas(
            idEst = idEst,
            alias = alias,
            latitud = latitud,
            longitud = longitud,
            observaciones = observaciones,
            idEnt = idEnt,
            idUsu = idUsu,
        this
        )
    }
    
    /**
     * Forwards to the top-level helper, passing this repository as the source of `apiService`.
     */
    suspend fun getCoordenadasTaller(idEst: Int): Flow<Result<List<TallerCoordenada>>> {
        return get_coordenadas_taller(
            idEst = idEst,
        this
        )
    }
    
    /**
     * Pending coordinates for a user within an entity. Success requires the HTTP call, the body
     * and `statusCode == 200` to all succeed.
     */
    suspend fun getCoordenadasPendientes(
        idUsu: Int,
        idEnt: Int
    ): Flow<Result<List<TallerCoordenada>>> {
        return get_coordenadas_pendientes(
            idUsu = idUsu,
            idEnt = idEnt,
        this
        )
    }
    
    /**
     * Unlike the other operations, approval is implemented inline and logs the full request and
     * response for debugging.
     */
    suspend fun aprobarCoordenadas(
        id: Int,
        radioPermitido: Int,
        observacionesAprobacion: String?,
        idUsu: Int
    ): Flow<Result<CoordenadasResponse>> = flow {
        // The `CancellationException` catch at the end must stay ahead of the generic catch, or a
        // cancelled collector would get an emitted failure instead of stopping.
        try {
            val request = AprobarCoordenadasRequest(
                id,
                radioPermitido,
                observacionesAprobacion,
                idUsu
            )
            
            // Log para debug - mostrar request completo
            android.util.Log.d("coordenadas", "=== APROBAR COORDENADA - REQUEST BODY ===")
            android.util.Log.d("coordenadas", "Coordenada ID: $id")
            android.util.Log.d("coordenadas", "Radio Permitido: $radioPermitido")
            android.util.Log.d("coordenadas", "Observaciones Aprobación: '$observacionesAprobacion'")
            android.util.Log.d("coordenadas", "ID Usuario (idUsu): $idUsu")
            android.util.Log.d("coordenadas", "Request completo: $request")
            android.util.Log.d("coordenadas", "============================================")
            
            // Suspends inside the flow builder, so the request runs on the collector's coroutine.
            val response = apiService.aprobarCoordenadas(request)
            
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null) {
                    // Log de respuesta exitosa
                    android.util.Log.d("coordenadas", "=== RESPUESTA EXITOSA APROBAR COORDENADA ===")
                    android.util.Log.d("coordenadas", "Status Code: ${apiResponse.statusCode}")
                    android.util.Log.d("coordenadas", "Result: ${apiResponse.result}")
                    android.util.Log.d("coordenadas", "Error: ${apiResponse.error}")
                    android.util.Log.d("coordenadas", "Respuesta completa: $apiResponse")
                    android.util.Log.d("coordenadas", "=============================================")
                    
                    // Only 200 counts as approved; registration also accepts 201. Example: HTTP
                    // 200 with body `statusCode` 409 and error "duplicado" emits a failure with
                    // message "duplicado".
                    if (apiResponse.statusCode == 200) {
                        emit(Result.success(apiResponse))
                    } else {
                        android.util.Log.e("coordenadas", "❌ Error en respuesta - StatusCode: ${apiResponse.statusCode}, Error: ${apiResponse.error}")
                        emit(Result.failure(Exception(apiResponse.error ?: "Error desconocido")))
                    }
                } else {
                    emit(Result.failure(Exception("Respuesta vacía del servidor")))
                }
            } else {
                // Manejo de errores HTTP más detallado
                val errorBodyString = response.errorBody()?.string()
                android.util.Log.e("coordenadas", "❌ ERROR HTTP AL APROBAR COORDENADA ❌")
                android.util.Log.e("coordenadas", "Código HTTP: ${response.code()}")
                android.util.Log.e("coordenadas", "Mensaje HTTP: ${response.message()}")
                android.util.Log.e("coordenadas", "Headers: ${response.headers()}")
                
                if (errorBodyString != null) {
                    android.util.Log.e("coordenadas", "Error body completo: $errorBodyString")
                    // Intentar parsear el error JSON del servidor
                    try {
                        // Tries to read the server's JSON error shape. A body that is not a JSON
                        // object makes Gson throw, and the raw text becomes the message. If the
                        // JSON has no `error` field, the HTTP code and message are used instead.
                        val errorResponse = Gson().fromJson(errorBodyString, CoordenadasResponse::class.java)
                        val errorMessage = errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}"
                        emit(Result.failure(Exception(errorMessage)))
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Si no se puede parsear, usar el error body como mensaje
                        emit(Result.failure(Exception(errorBodyString.ifBlank { "Error HTTP ${response.code()}: ${response.message()}" })))
                    }
                } else {
                    // No error body at all, so the message is built from the status line, e.g.
                    // "Error HTTP 500: Internal Server Error".
                    emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Network or conversion errors from Retrofit are passed through unchanged as the
            // failure.
            emit(Result.failure(e))
        }
    }
    
    suspend fun rechazarCoordenadas(
        coordenadaId: Int,
        motivoRechazo: String?,
        idUsu: Int
    ): Flow<Result<CoordenadasResponse>> {
        return rechazar_coordenadas(
            coordenadaId = coordenadaId,
            motivoRechazo = motivoRechazo,
            idUsu = idUsu,
        this
        )
    }
    
    suspend fun getTalleresConCoordenadas(
        talleres: List<TallerInfo>
    ): Flow<Result<List<TallerConCoordenadas>>> {
        return get_talleres_con_coordenadas(
            talleresAsignados = talleres,
        this
        )
    }
    
    suspend fun editarCoordenada(
        id: Int,
        alias: String,
        radioPermitido: Int,
        observaciones: String?,
        idUsu: Int
    ): Flow<Result<CoordenadasResponse>> {
        return editar_coordenada(
            id = id,
            alias = alias,
            radioPermitido = radioPermitido,
            observaciones = observaciones,
            idUsu = idUsu,
        this
        )
    }
    
    suspend fun eliminarCoordenada(
        id: Int,
        idUsu: Int
    ): Flow<Result<CoordenadasResponse>> {
        return eliminar_coordenada(
            id = id,
            idUsu = idUsu,
        this
        )
    }
}

/**
 * Accepts body status 200 or 201 as success, and otherwise mirrors the approval flow's error
 * handling without the request dump.
 */
private fun registrar_coordenadas(
    idEst: Int,
    alias: String?,
    latitud: Double,
    longitud: Double,
    observaciones: String?,
    idEnt: Int,
    idUsu: Int,
    repository: CoordenadasRepository
): Flow<Result<CoordenadasResponse>> = flow {
    try {
        Log.d("coordenadas", "Registrando coordenadas: idEst=$idEst, alias='$alias', idEnt=$idEnt, idUsu=$idUsu")
        
        // ✅ CREAR REQUEST CORRECTAMENTE
        val request = RegistrarCoordenadasRequest(
            idEst = idEst,
            alias = alias,
            latitud = latitud,
            longitud = longitud,
            observaciones = observaciones,
            idEnt = idEnt,
            idUsu = idUsu
        )

        val response = repository.apiService.registrarCoordenadas(request)

        if (response.isSuccessful) {
            val responseBody = response.body()
            
            if (responseBody == null) {
                Log.e("coordenadas", "Response body es null")
                emit(Result.failure(Exception("Respuesta vacía del servidor")))
                // Ends the flow right after the failure, so a null body yields exactly one
                // emission.
                return@flow
            }
            
            // ✅ MANEJAR RESPUESTA MÁS DIFERENCIADA SEGÚN EL CÓDIGO
            if (responseBody.statusCode == 200 || responseBody.statusCode == 201) {
                Log.d("coordenadas", "✅ Coordenadas registradas exitosamente - ID: ${responseBody.coordenadaId}")
                emit(Result.success(responseBody))
            } else {
                Log.e("coordenadas", "Error en respuesta - statusCode=${responseBody.statusCode}, error=${responseBody.error}")
                val errorMsg = responseBody.error ?: "Error desconocido"
                emit(Result.failure(Exception(errorMsg)))
            }
        } else {
            val errorBody = response.errorBody()?.string()
            Log.e("coordenadas", "❌ Error HTTP ${response.code()}: ${response.message()}")
            
            // ✅ LOG ESPECÍFICO PARA 403
            if (response.code() == 403) {
                Log.e("coordenadas", "Error 403 - Verificar permisos: idEnt=$idEnt, idUsu=$idUsu, idEst=$idEst")
            }
            
            if (errorBody != null) {
                Log.e("coordenadas", "Error body: $errorBody")
                try {
                    val errorResponse = Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                    val errorMsg = errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}"
                    emit(Result.failure(Exception(errorMsg)))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Non-JSON error text is used verbatim unless it is blank, in which case the
                    // status line is used.
                    val errorMsg = if (errorBody.isNotBlank()) errorBody else "Error HTTP ${response.code()}: ${response.message()}"
                    emit(Result.failure(Exception(errorMsg)))
                }
            } else {
                emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("coordenadas", "❌ Exception al registrar coordenadas: ${e.message}", e)
        emit(Result.failure(e))
    }
}

/**
 * Pending-list lookup that treats any of three conditions as failure: HTTP error, null body, or
 * body status other than 200.
 */
private fun get_coordenadas_pendientes(
    idUsu: Int,
    idEnt: Int,
    repository: CoordenadasRepository
): Flow<Result<List<TallerCoordenada>>> = flow {
    try {
        val response = repository.apiService.getCoordenadasPendientes(CoordenadasPendientesRequest(idUsu, idEnt))
        val body = response.body()
        if (response.isSuccessful && body != null && body.statusCode == 200) {
            emit(Result.success(body.result))
        } else {
            // The body's `error` is preferred when a body exists; otherwise the message falls back
            // to the status line. The raw error body is not read here.
            emit(Result.failure(Exception(body?.error ?: "Error HTTP ${response.code()}: ${response.message()}")))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emit(Result.failure(e))
    }
}

/**
 * Rejection with an optional reason; a null reason is sent as an empty string.
 */
private fun rechazar_coordenadas(
    coordenadaId: Int,
    motivoRechazo: String?,
    idUsu: Int,
    repository: CoordenadasRepository
): Flow<Result<CoordenadasResponse>> = flow {
    // A null `motivoRechazo` becomes "" here before being passed on.
    collectRechazoCoordenadas(coordenadaId, motivoRechazo ?: "", idUsu, repository)
}

/**
 * Builds a flow for the assigned workshops; the work runs inside the builder, so nothing happens
 * until collection.
 */
private fun get_talleres_con_coordenadas(
    talleresAsignados: List<TallerInfo>,
    repository: CoordenadasRepository
): Flow<Result<List<TallerConCoordenadas>>> = flow {
    collectTalleresConCoordenadas(talleresAsignados, repository)
}
