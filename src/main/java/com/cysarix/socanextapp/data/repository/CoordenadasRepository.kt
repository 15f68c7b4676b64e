package com.cysarix.socanextapp.data.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.RegistrarCoordenadasRequest
import com.cysarix.socanextapp.data.network.ApiService
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CoordenadasRepository(private val apiService: ApiService) {
    
    /**
     * Each collection sends a new request and emits one Result. Network and parsing exceptions
     * become a failure instead of reaching the collector.
     */
    fun registrarCoordenadas(
        idEst: Int,
        alias: String,
        idEnt: Int,
        idUsu: Int,
        latitud: Double,
        longitud: Double,
        observaciones: String
    ): Flow<Result<CoordenadasResponse>> = flow {
        try {
            Log.d("coordenadas", "Registrando coordenadas: idEst=$idEst, alias='$alias', idEnt=$idEnt, idUsu=$idUsu")
            
            // ✅ CREAR REQUEST CORRECTAMENTE
            val request = RegistrarCoordenadasRequest(
                idEst = idEst,
                alias = alias,
                latitud = latitud,
                longitud = longitud,
                observacionesCoord = observaciones,
                idEnt = idEnt,
                idUsu = idUsu
            )

            val response = apiService.registrarCoordenadas(request)

            // An HTTP success can still carry a failing statusCode in its body, so both layers are
            // checked.
            if (response.isSuccessful) {
                val responseBody = response.body()
                
                if (responseBody == null) {
                    Log.e("coordenadas", "Response body es null")
                    emit(Result.failure(Exception("Respuesta vacía del servidor")))
                    // Ends the flow so nothing else is emitted after the empty-body failure.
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
                // The error body can be read only once, so it is kept here and reused for both
                // logging and parsing.
                val errorBody = response.errorBody()?.string()
                Log.e("coordenadas", "❌ Error HTTP ${response.code()}: ${response.message()}")
                
                // ✅ LOG ESPECÍFICO PARA 403
                if (response.code() == 403) {
                    Log.e("coordenadas", "Error 403 - Verificar permisos: idEnt=$idEnt, idUsu=$idUsu, idEst=$idEst")
                }
                
                if (errorBody != null) {
                    Log.e("coordenadas", "Error body: $errorBody")
                    try {
                        // Text that is not JSON makes Gson throw, so the catch uses the raw text.
                        // A blank body parses to null, which also lands in the catch and falls
                        // back to the HTTP code message.
                        val errorResponse = Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                        val errorMsg = errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}"
                        emit(Result.failure(Exception(errorMsg)))
                    } catch (e: Exception) {
                        val errorMsg = if (errorBody.isNotBlank()) errorBody else "Error HTTP ${response.code()}: ${response.message()}"
                        emit(Result.failure(Exception(errorMsg)))
                    }
                } else {
                    emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
                }
            }
        } catch (e: Exception) {
            Log.e("coordenadas", "❌ Exception al registrar coordenadas: ${e.message}", e)
            emit(Result.failure(e))
        }
    }



}
