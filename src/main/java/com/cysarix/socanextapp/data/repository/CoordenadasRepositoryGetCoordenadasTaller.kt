/*
 * Fetches one workshop's coordinates as a cold Flow that makes its request only when collected and
 * emits a Result instead of throwing. The request goes through the repository's apiService. Three
 * checks lead to success: the HTTP status, a non-null body, and a body statusCode of 200 with a
 * non-empty result. Only the first workshop in that result is mapped, into TallerCoordenada
 * objects. HTTP errors are turned into a failure message taken from the error body's JSON error
 * field, its plain text or the code and message, in that order of preference.
 */
package com.cysarix.socanextapp.data.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.data.models.TallerCoordenadasRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private const val TAG = "CoordenadasRepository"

/**
 * Each branch below ends in one emit, so a collector normally sees one Result per collection.
 */
internal fun get_coordenadas_taller(idEst: Int, repository: CoordenadasRepository): Flow<Result<List<TallerCoordenada>>> = flow {
    try {
        Log.d(TAG, "=== INICIANDO CARGA DE COORDENADAS ===")
        Log.d(TAG, "Solicitando coordenadas para taller ID: $idEst")
        
        val request = TallerCoordenadasRequest(id = idEst)
        // Retrofit's Response is kept rather than a body type, so non-2xx codes arrive here as
        // data and not as exceptions.
        val response = repository.apiService.getTallerCoordenadas(request)
        
        Log.d(TAG, "Respuesta HTTP: ${response.code()}")
        Log.d(TAG, "Es exitosa: ${response.isSuccessful}")
        
        if (response.isSuccessful) {
            Log.d(TAG, "JSON crudo: ${response.raw()}")
            // The let block's value is never null, because emit returns Unit, so the run branch
            // handles only a null body.
            response.body()?.let { responseBody ->
                Log.d(TAG, "Respuesta body: $responseBody")
                // HTTP success is not enough: an HTTP 200 whose body carries statusCode 404, or an
                // empty result, gives the failure below.
                if (responseBody.statusCode == 200 && responseBody.result.isNotEmpty()) {
                    // Any workshops after the first one in the result are ignored.
                    val tallerDetalle = responseBody.result.first()
                    Log.d(TAG, "TallerDetalle completo: $tallerDetalle")
                    Log.d(TAG, "Campo coordenadas: ${tallerDetalle.coordenadas}")
                    Log.d(TAG, "¿Coordenadas es null?: ${tallerDetalle.coordenadas == null}")
                    
                    // Mapear CoordenadasDetalle a TallerCoordenada
                    val coordenadasSegura = tallerDetalle.coordenadas ?: emptyList()
                    Log.d(TAG, "Coordenadas recibidas: ${coordenadasSegura.size}")
                    coordenadasSegura.forEachIndexed { index, coordenadaDetalle ->
                        Log.d(TAG, "Coordenada API $index: ID=${coordenadaDetalle.id}, alias=${coordenadaDetalle.alias}, autorizado=${coordenadaDetalle.autorizado ?: "null"}, estado=${coordenadaDetalle.estado ?: "null"}")
                    }
                    // A null coordenadas field gives a successful empty list, not a failure.
                    // Nullable autorizado, idInspector and estado default to 0; a missing radioPermitido
                    // stays null, so approval and edit apply their own defaults.
                    // idEst is taken from the returned workshop, not from the idEst argument.
                    val coordenadasList = coordenadasSegura.map { coordenadaDetalle ->
                        TallerCoordenada(
                            id = coordenadaDetalle.id,
                            tipo = coordenadaDetalle.tipo,
                            idEst = tallerDetalle.id, // Usar el ID del taller actual
                            idEntidad = tallerDetalle.idEnt,
                            idInspeccion = coordenadaDetalle.idInspeccion,
                            alias = coordenadaDetalle.alias,
                            autorizado = coordenadaDetalle.autorizado ?: 0,
                            latitud = coordenadaDetalle.latitud,
                            longitud = coordenadaDetalle.longitud,
                            radioPermitido = coordenadaDetalle.radioPermitido,
                            idInspector = coordenadaDetalle.idInspector ?: 0,
                            observaciones = coordenadaDetalle.observaciones,
                            estado = coordenadaDetalle.estado ?: 0,
                            createdAt = coordenadaDetalle.createdAt,
                            updatedAt = coordenadaDetalle.updatedAt,
                            nombreTaller = tallerDetalle.nombre // Incluir el nombre del taller
                        )
                    }
                    
                    Log.d(TAG, "Coordenadas mapeadas: ${coordenadasList.size}")
                    
                    Log.d(TAG, "=== COORDENADAS CARGADAS EXITOSAMENTE ===")
                    emit(Result.success(coordenadasList))
                } else {
                    Log.e(TAG, "No se encontraron coordenadas para el taller")
                    emit(Result.failure(Exception("No se encontraron coordenadas para el taller")))
                }
            } ?: run {
                Log.e(TAG, "Respuesta vacía del servidor")
                emit(Result.failure(Exception("Respuesta vacía del servidor")))
            }
        } else {
            // The error body can be read only once, so its text is kept and reused below.
            val errorBody = response.errorBody()?.string()
            Log.e(TAG, "❌ Error HTTP ${response.code()}: ${response.message()}")
            if (errorBody != null) {
                Log.e(TAG, "Error body: $errorBody")
                
                // Intentar parsear el error como JSON
                try {
                    val errorResponse = com.google.gson.Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                    // A missing error field falls back to the code and message, for example "Error
                    // HTTP 500: Internal Server Error".
                    val errorMessage = errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}"
                    emit(Result.failure(Exception(errorMessage)))
                } catch (jsonException: CancellationException) {
                    throw jsonException
                } catch (jsonException: Exception) {
                    // Si no es JSON válido, usar el texto plano
                    val errorMessage = if (errorBody.isNotBlank()) {
                        errorBody
                    } else {
                        "Error HTTP ${response.code()}: ${response.message()}"
                    }
                    emit(Result.failure(Exception(errorMessage)))
                }
            } else {
                emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
            }
        }
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation propagate, because the catch below would
        // otherwise turn it into an emitted failure.
        throw e
    } catch (e: Exception) {
        // Network and conversion exceptions become a failure carrying the original exception, so
        // callers can inspect its type.
        Log.e(TAG, "Error obteniendo coordenadas del taller $idEst", e)
        emit(Result.failure(e))
    }
}
