/*
 * Looks up a single vehicle by plate or VIN with a POST to the vehicle service, running on the IO
 * dispatcher and returning each outcome as a Result. Caught exceptions become failures rather than
 * being rethrown. The request map carries a fixed entity id and the search text. The body's own
 * statusCode must equal 200 before its result list is scanned, and the first entry whose plate or
 * VIN matches case-insensitively wins. Every branch writes diagnostic lines under one log tag, and
 * failures carry Spanish messages for the caller to show.
 */
package com.cysarix.socanextapp.ui.consultas.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.Vehiculo
import com.cysarix.socanextapp.data.network.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class VehiculoSearchRepository {
    
    /**
     * Used only to turn the request map and the response body into JSON text for the logs; the
     * network call does not use it.
     */
    private val gson = Gson()
    
    /**
     * The input is compared as given, without trimming, so " ABC123" with a leading space does not
     * match a plate "ABC123" even though case is ignored.
     */
    suspend fun buscarVehiculo(placaOVin: String): Result<Vehiculo> {
        // Keeps the service call and the blocking errorBody().string() read off the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            try {
                // The same text goes under the "placa" key whether it is a plate or a VIN; the
                // server is expected to match either.
                val request = mapOf(
                    "idEnt" to "3",
                    "placa" to placaOVin
                )
                
                Log.d(TAG, "=== INICIO BÚSQUEDA VEHÍCULO ===")
                Log.d(TAG, "Placa/VIN solicitado: '$placaOVin'")
                Log.d(TAG, "URL Base: https://api.example/app/public/api/")
                Log.d(TAG, "Endpoint: POST /vehiculos/viewplaca")
                Log.d(TAG, "URL Completa: https://api.example/app/public/api/vehiculos/viewplaca")
                Log.d(TAG, "Payload JSON: ${gson.toJson(request)}")
                Log.d(TAG, "Headers: Content-Type: application/json")
                
                // Wall-clock timing around the call alone, so the logged figure excludes the
                // logging and matching that follow.
                val startTime = System.currentTimeMillis()
                
                val response = ApiClient.apiService.getVehiculos(request)
                
                val endTime = System.currentTimeMillis()
                val responseTime = endTime - startTime
                
                Log.d(TAG, "Tiempo de respuesta: ${responseTime}ms")
                Log.d(TAG, "Código HTTP: ${response.code()}")
                Log.d(TAG, "Mensaje HTTP: ${response.message()}")
                Log.d(TAG, "Headers de respuesta: ${response.headers()}")
                
                // A 2xx HTTP status only means the transport succeeded; the body's statusCode then
                // decides success or failure.
                if (response.isSuccessful) {
                    val vehiculoResponse = response.body()
                    Log.d(TAG, "[OK] Respuesta exitosa")
                    Log.d(TAG, "Body completo: ${gson.toJson(vehiculoResponse)}")
                    
                    // A null body fails this check and falls into the server-error branch with
                    // statusCode null, which yields "Error del servidor API".
                    if (vehiculoResponse?.statusCode == 200) {
                        Log.d(TAG, "StatusCode del API: ${vehiculoResponse.statusCode} - OK")
                        Log.d(TAG, "Cantidad de vehículos en respuesta: ${vehiculoResponse.result?.size}")
                        
                        // Log detallado de todos los vehículos recibidos
                        vehiculoResponse.result?.forEachIndexed { index, vehiculo ->
                            Log.d(TAG, "Vehículo [$index]: ID=${vehiculo.id}, Placa='${vehiculo.placa}', VIN='${vehiculo.vin}'")
                        }
                        
                        // For example, a query of "abc123" matches a vehicle with placa "ABC123".
                        // A null list or a list with no match leaves vehiculo null.
                        val vehiculo = vehiculoResponse.result?.firstOrNull { 
                            it.placa.equals(placaOVin, ignoreCase = true) ||
                            it.vin.equals(placaOVin, ignoreCase = true)
                        }
                        
                        if (vehiculo != null) {
                            Log.d(TAG, "[OK] Vehículo encontrado: ID=${vehiculo.id}, Placa='${vehiculo.placa}', VIN='${vehiculo.vin}'")
                            Log.d(TAG, "=== FIN BÚSQUEDA EXITOSA ===")
                            Result.success(vehiculo)
                        } else {
                            Log.w(TAG, "[ERROR] Placa/VIN '$placaOVin' no encontrada en la lista de ${vehiculoResponse.result?.size} vehículos")
                            Log.d(TAG, "=== FIN BÚSQUEDA SIN RESULTADOS ===")
                            Result.failure(Exception("Placa/VIN no encontrada en el sistema"))
                        }
                    } else {
                        Log.e(TAG, "[ERROR] Error del servidor API: statusCode=${vehiculoResponse?.statusCode}")
                        // Maps the body's statusCode, not the HTTP code. A body reporting 404
                        // inside an HTTP 200 response gives "Vehículo no encontrado en el
                        // sistema".
                        val errorMessage = when (vehiculoResponse?.statusCode) {
                            404 -> "Vehículo no encontrado en el sistema"
                            500 -> "Error interno del servidor"
                            else -> "Error del servidor API"
                        }
                        Log.e(TAG, "Mensaje del servidor: $errorMessage")
                        Log.d(TAG, "=== FIN BÚSQUEDA CON ERROR DEL SERVIDOR ===")
                        Result.failure(Exception(errorMessage))
                    }
                } else {
                    // string() consumes the error body, so it is read once here and reused for the
                    // log. A missing body gives the fallback text.
                    val errorBody = response.errorBody()?.string() ?: "Sin cuerpo de error"
                    Log.e(TAG, "[ERROR] Error HTTP ${response.code()}: ${response.message()}")
                    Log.e(TAG, "Error Body: $errorBody")
                    Log.e(TAG, "Raw Response: ${response.raw()}")
                    
                    // Análisis específico de errores comunes
                    when (response.code()) {
                        401 -> Log.e(TAG, "[AUTH] Error de autenticación - Token inválido o expirado")
                        403 -> Log.e(TAG, "[PERMISOS] Error de autorización - Sin permisos para acceder")
                        404 -> {
                            Log.e(TAG, "[ANALISIS] ERROR 404:")
                            Log.e(TAG, "- El endpoint '/vehiculos/viewplaca' no existe en el servidor")
                            Log.e(TAG, "- Verificar que la URL base sea correcta: https://api.example/app/public/api/")
                            Log.e(TAG, "- Verificar que el endpoint esté disponible en el servidor")
                            Log.e(TAG, "- Posible cambio en la API del servidor")
                        }
                        500 -> Log.e(TAG, "[SERVER] Error interno del servidor")
                        else -> Log.e(TAG, "[HTTP] Error HTTP no categorizado")
                    }
                    Log.d(TAG, "=== FIN BÚSQUEDA CON ERROR HTTP ===")
                    Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}"))
                }
            } catch (e: IOException) {
                Log.e(TAG, "[NETWORK] Error de red: ${e.message}")
                Result.failure(Exception("Error de red: ${e.message}"))
            } catch (e: HttpException) {
                Log.e(TAG, "[HTTP] Error HTTP: ${e.message}")
                Result.failure(Exception("Error HTTP: ${e.message}"))
            } catch (e: Exception) {
                Log.e(TAG, "[GENERAL] Excepción general: ${e.message}")
                Log.e(TAG, "Stack trace:", e)
                Log.d(TAG, "=== FIN BÚSQUEDA CON EXCEPCIÓN ===")
                Result.failure(Exception("Error inesperado: ${e.message}"))
            }
        }
    }
    
    companion object {
        /**
         * Shared by every log line in the class, so a single tag filter shows a whole search.
         */
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }
}
