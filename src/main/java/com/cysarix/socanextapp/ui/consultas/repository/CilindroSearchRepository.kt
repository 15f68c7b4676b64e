/*
 * Looks up one cylinder by serial number through a POST call on the IO dispatcher, logging each
 * stage, and turns every outcome into a Result instead of throwing. The serial is wrapped in a
 * one-key map body and sent through ApiClient. The reply must pass two checks: an HTTP success
 * code, then a statusCode of 200 inside the body. After that, the returned list is scanned for the
 * requested serial. Not found, API error, HTTP error and thrown exceptions each become a
 * Result.failure with a Spanish message.
 */
package com.cysarix.socanextapp.ui.consultas.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CilindroDetalle
import com.cysarix.socanextapp.data.network.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import retrofit2.HttpException

/**
 * Repository para búsqueda de cilindros
 * Implementa la búsqueda por serial con logging detallado
 */
class CilindroSearchRepository {
    
    /**
     * Used only to turn the request map and the response body into log text, never to parse the
     * response.
     */
    private val gson = Gson()
    
    companion object {
        // Every log line shares this tag, so one search can be followed from start marker to end
        // marker in a filtered log.
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }
    
    /**
     * Busca un cilindro por su número de serial
     * @param serial El número de serial a buscar
     * @return Result con el detalle del cilindro o error
     */
    suspend fun buscarCilindro(serial: String): Result<CilindroDetalle> = withContext(Dispatchers.IO) {
        // Each branch ends in a Result, which becomes the value of the try and so of withContext,
        // so callers get a value rather than an exception.
        try {
            // Preparar el payload de la petición
            val requestBody = mapOf("serial" to serial)
            
            Log.d(TAG, "=== INICIO BÚSQUEDA CILINDRO ===")
            Log.d(TAG, "Serial solicitado: '$serial'")
            Log.d(TAG, "URL Base: https://api-server.example/app/public/api/")
            Log.d(TAG, "Endpoint: POST /cilindros/viewser")
            Log.d(TAG, "Payload JSON: ${gson.toJson(requestBody)}")
            
            // The elapsed time covers only the API call, in wall-clock milliseconds.
            val startTime = System.currentTimeMillis()
            
            // Realizar la llamada al API
            val response = ApiClient.apiService.getCilindroBySerial(requestBody)
            
            val requestTime = System.currentTimeMillis() - startTime
            Log.d(TAG, "Tiempo de respuesta: ${requestTime}ms")
            Log.d(TAG, "Código HTTP: ${response.code()}")
            Log.d(TAG, "Mensaje HTTP: ${response.message()}")
            
            // HTTP success alone is not enough. A 2xx reply with a null body has a null
            // statusCode, so it falls to the else branch with "Error del servidor API".
            if (response.isSuccessful) {
                val body = response.body()
                Log.d(TAG, "[OK] Respuesta exitosa")
                Log.d(TAG, "Body completo: ${gson.toJson(body)}")
                
                // Verificar el statusCode devuelto por el API
                if (body?.statusCode == 200) {
                    Log.d(TAG, "StatusCode del API: 200 - OK")
                    Log.d(TAG, "Cantidad de cilindros en respuesta: ${body.result?.size}")
                    
                    // Registrar los seriales recibidos en la respuesta
                    body.result?.forEachIndexed { index, cilindro ->
                        Log.d(TAG, "Cilindro [$index]: Serial='${cilindro.serial}'")
                    }
                    
                    // The first case-insensitive match wins: searching "ab12" matches a returned
                    // "AB12", and any later duplicates are ignored. A null or empty result list
                    // leads to the not-found failure.
                    val cilindroEncontrado = body.result?.find { 
                        it.serial.equals(serial, ignoreCase = true) 
                    }
                    
                    if (cilindroEncontrado != null) {
                        Log.d(TAG, "[OK] Cilindro encontrado: Serial='${cilindroEncontrado.serial}'")
                        Log.d(TAG, "=== FIN BÚSQUEDA EXITOSA ===")
                        Result.success(cilindroEncontrado)
                    } else {
                        // If the result list is absent, the count is logged as "null".
                        Log.w(TAG, "[ERROR] Serial '$serial' no encontrado en la lista de ${body.result?.size} cilindros")
                        Log.d(TAG, "=== FIN BÚSQUEDA SIN RESULTADOS ===")
                        Result.failure(Exception("Serial de cilindro no encontrado en el sistema"))
                    }
                } else {
                    Log.e(TAG, "[ERROR] Error del servidor API: statusCode=${body?.statusCode}")
                    // Only 404 and 500 get specific messages; a statusCode of 201, for example,
                    // gets the generic one.
                    val errorMessage = when (body?.statusCode) {
                        404 -> "Cilindro no encontrado en el sistema"
                        500 -> "Error interno del servidor"
                        else -> "Error del servidor API"
                    }
                    Log.e(TAG, "Mensaje del servidor: $errorMessage")
                    Log.d(TAG, "=== FIN BÚSQUEDA CON ERROR DEL SERVIDOR ===")
                    Result.failure(Exception(errorMessage))
                }
            } else {
                // The error body is read once as a string; a fixed fallback text is used when
                // there is none.
                val errorBody = response.errorBody()?.string() ?: "Sin cuerpo de error"
                Log.e(TAG, "[ERROR] Error HTTP ${response.code()}: ${response.message()}")
                Log.e(TAG, "Error Body: $errorBody")
                
                // This branch only chooses log lines. The returned message has the same form for
                // every code, for example "Error HTTP 401: Unauthorized".
                when (response.code()) {
                    401 -> {
                        Log.e(TAG, "[AUTH] Error de autenticación - Token inválido o expirado")
                    }
                    403 -> {
                        Log.e(TAG, "[PERMISOS] Error de autorización - Sin permisos para acceder")
                    }
                    404 -> {
                        Log.e(TAG, "[ANALISIS] ERROR 404:")
                        Log.e(TAG, "- El endpoint '/cilindros/viewser' no existe en el servidor")
                        Log.e(TAG, "- Verificar que la URL base sea correcta")
                        Log.e(TAG, "- Verificar que el endpoint esté disponible en el servidor")
                    }
                    500 -> {
                        Log.e(TAG, "[SERVER] Error interno del servidor")
                    }
                    else -> {
                        Log.e(TAG, "[HTTP] Error HTTP no categorizado")
                    }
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
