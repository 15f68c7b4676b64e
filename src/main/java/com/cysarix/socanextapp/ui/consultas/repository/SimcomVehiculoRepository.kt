/*
 * Looks up a vehicle by plate through the SimcomApiClient service and turns each outcome into a
 * Result<SimcomResponse>. The one suspend method switches to Dispatchers.IO, makes the request,
 * then branches on the HTTP status. A 200 goes through checks on the body's success, code, data
 * and error fields, any other status goes through per-status mapping, and thrown exceptions go to
 * three catch blocks. Failures carry their meaning only in the exception message, which is plain
 * text on some paths and a Gson-serialized object with success, error and message keys on others,
 * so callers must handle both shapes. The shared Gson instance is the only state.
 */
package com.cysarix.socanextapp.ui.consultas.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.SimcomResponse
import com.cysarix.socanextapp.data.network.SimcomApiClient
import com.google.gson.Gson
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class SimcomVehiculoRepository {
    
    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
        private const val BASE_URL = "https://vehiculos.example/"
    }
    /**
     * Serializes the error maps below into exception messages, and parses the error body of
     * non-200 responses, which only feeds the logs.
     */
    private val gson = Gson()
    
    /**
     * Returns success only when the status is HTTP 200 and the body has success true, code 200 and
     * non-null data; every other outcome becomes Result.failure. The plate goes to the service
     * unchanged, with no trimming or validation, so an empty string is still sent.
     */
    suspend fun buscarVehiculo(placa: String): Result<SimcomResponse> {
        // The whole try/catch is the value of this block, so every branch must end in a Result
        // expression. The IO dispatcher keeps the network call and the errorBody().string() read
        // off the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "📋 [SICOM-REPO] === INICIANDO BÚSQUEDA EN REPOSITORY ===")
                Log.d(TAG, "📋 [SICOM-REPO] Placa solicitada: '$placa'")
                Log.d(TAG, "📋 [SICOM-REPO] Longitud de placa: ${placa.length} caracteres")
                Log.d(TAG, "📋 [SICOM-REPO] URL Base: https://vehiculos.example/")
                Log.d(TAG, "📋 [SICOM-REPO] Endpoint: GET /consulta.php?placa=$placa")
                Log.d(TAG, "📋 [SICOM-REPO] URL Completa: https://vehiculos.example/consulta.php?placa=$placa")
                Log.d(TAG, "📋 [SICOM-REPO] Cliente utilizado: SimcomApiClient (dedicado)")
                Log.d(TAG, "📋 [SICOM-REPO] Ejecutando llamada a API...")
                
                // Wall-clock timestamps around the call give the logged duration, e.g. 1000 and
                // 1350 log 350ms; they never affect the result.
                val startTime = System.currentTimeMillis()
                val apiService = SimcomApiClient.apiService
                val response = apiService.getVehiculoByPlaca(placa)
                val endTime = System.currentTimeMillis()
                
                Log.d(TAG, "📋 [SICOM-REPO] === ANÁLISIS DE RESPUESTA ===")
                Log.d(TAG, "📋 [SICOM-REPO] Tiempo de respuesta: ${endTime - startTime}ms")
                Log.d(TAG, "📋 [SICOM-REPO] Response object recibido: ${response != null}")
                Log.d(TAG, "📋 [SICOM-REPO] Código HTTP: ${response.code()}")
                Log.d(TAG, "📋 [SICOM-REPO] Mensaje HTTP: '${response.message()}'")
                Log.d(TAG, "📋 [SICOM-REPO] Headers de respuesta: ${response.headers()}")
                Log.d(TAG, "📋 [SICOM-REPO] Es exitoso (2xx): ${response.isSuccessful}")
                
                // Only an exact 200 reaches the body checks. Another 2xx, such as 204, falls to
                // the else branch and ends up as the text "Error HTTP 204: ...".
                if (response.code() == 200) {
                    // This inner try turns any exception thrown while handling the body into a
                    // plain-text failure prefixed "Error al procesar respuesta:". Such exceptions
                    // never reach the outer catch blocks and never get the JSON shape.
                    try {
                        Log.d(TAG, "🔍 [SICOM-REPO] === PROCESANDO RESPUESTA 200 ===")
                        val responseBody = response.body()
                        Log.d(TAG, "🔍 [SICOM-REPO] Response body no nulo: ${responseBody != null}")
                        
                        if (responseBody != null) {
                            Log.d(TAG, "🔍 [SICOM-REPO] Success: ${responseBody.success}")
                            Log.d(TAG, "🔍 [SICOM-REPO] Code: ${responseBody.code}")
                            Log.d(TAG, "🔍 [SICOM-REPO] Message: ${responseBody.message}")
                            Log.d(TAG, "🔍 [SICOM-REPO] Data no nulo: ${responseBody.data != null}")
                            Log.d(TAG, "🔍 [SICOM-REPO] Error: ${responseBody.error}")
                            Log.d(TAG, "🔍 [SICOM-REPO] Details: ${responseBody.details}")
                            
                            // Verificar si la respuesta es exitosa
                                if (responseBody.success && responseBody.code == 200 && responseBody.data != null) {
                                    // All three conditions must hold. The JSON code field is
                                    // checked apart from the HTTP status, so a body with success
                                    // true and code 201 is not accepted here.
                                    Log.d(TAG, "🔍 [SICOM-REPO] ✅ Respuesta exitosa de SICOM con datos")
                                    Result.success(responseBody)
                                } else if (responseBody.success && responseBody.error != true) {
                                    // Reached when success is true and error is not true, but code
                                    // differs from 200 or data is null. For example, success true,
                                    // code 200 and data null is reported as unexpected, not as not
                                    // registered.
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Respuesta inesperada: success=${responseBody.success}, code=${responseBody.code}, data=${responseBody.data != null}")
                                    Result.failure(Exception("Respuesta inesperada del servidor SICOM"))
                                } else {
                                    // La respuesta indica error (NO_REGISTRADO, ERROR_SISTEMA, etc.)
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Respuesta de error de SICOM")
                                    // Reached when success is false, or when success is true and
                                    // error equals true. The HTTP status is 200 here, so the
                                    // classification below reads only the body.
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Success: ${responseBody.success}")
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Code: ${responseBody.code}")
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Message: ${responseBody.message}")
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Error: ${responseBody.error}")
                                    
                                    // Checks run in order and the first match wins. JSON code 404,
                                    // a message containing "no encontrado" or "no se encuentra
                                    // registrada" in any case, or details.estado equal to
                                    // NO_REGISTRADO gives NO_REGISTRADO; everything else gives
                                    // ERROR_SISTEMA whatever its code. For example, code 422 with
                                    // message "Registro no encontrado" is NO_REGISTRADO. A null
                                    // details skips its check through the safe call.
                                    val errorType = when {
                                        responseBody.code == 404 || responseBody.message.contains("no encontrado", ignoreCase = true) || responseBody.message.contains("no se encuentra registrada", ignoreCase = true) -> "NO_REGISTRADO"
                                        responseBody.details?.estado == "NO_REGISTRADO" -> "NO_REGISTRADO"
                                        responseBody.code >= 500 -> "ERROR_SISTEMA"
                                        else -> "ERROR_SISTEMA"
                                    }
                                    
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Tipo de error determinado: $errorType")
                                    
                                    // NO_REGISTRADO gets a fixed text, while ERROR_SISTEMA passes
                                    // the server's message through as it is, so that failure text
                                    // depends on the server.
                                    val errorMessage = when {
                                        errorType == "NO_REGISTRADO" -> "Vehículo no encontrado en el sistema SICOM"
                                        else -> responseBody.message
                                    }
                                    
                                    Log.w(TAG, "🔍 [SICOM-REPO] ⚠️ Mensaje de error final: $errorMessage")
                                    // This path returns plain text, not the JSON shape used for
                                    // HTTP 404 below, even when the meaning is the same.
                                    Result.failure(Exception(errorMessage))
                                }
                        } else {
                            // A 200 status with a null body fails with a fixed plain-text message.
                            Log.e(TAG, "🔍 [SICOM-REPO] ❌ Response body es nulo")
                            Result.failure(Exception("Respuesta nula del servidor SICOM"))
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "🔍 [SICOM-REPO] ❌ ERROR al procesar respuesta 200")
                        Log.e(TAG, "🔍 [SICOM-REPO] ❌ Mensaje: ${e.message}")
                        Log.e(TAG, "🔍 [SICOM-REPO] ❌ Tipo: ${e.javaClass.simpleName}")
                        Log.e(TAG, "🔍 [SICOM-REPO] ❌ Stack trace:", e)
                        Result.failure(Exception("Error al procesar respuesta: ${e.message}"))
                    }
                } else {
                    // Manejar errores HTTP (404, 500, etc.)
                    val errorBody = response.errorBody()?.string() ?: "Sin cuerpo de error"
                    // The error body was read once with string(), which consumes OkHttp's stream,
                    // so reuse the errorBody variable rather than calling errorBody() again. A
                    // missing body becomes "Sin cuerpo de error". An IOException from that read
                    // falls to the outer IOException catch.
                    Log.e(TAG, "📋 [SICOM-REPO] ❌ Error HTTP detectado")
                    Log.e(TAG, "📋 [SICOM-REPO] Código de error: ${response.code()}")
                    Log.e(TAG, "📋 [SICOM-REPO] Mensaje de error: '${response.message()}'")
                    Log.e(TAG, "📋 [SICOM-REPO] Error body completo: '$errorBody'")
                    Log.e(TAG, "📋 [SICOM-REPO] Raw response: ${response.raw()}")
                    
                    // Log adicional para intentar parsear el error body como JSON
                    try {
                        // This parse only feeds the logs, and its result never changes the
                        // returned Result. Any exception it throws is caught below and logged as a
                        // warning.
                        Log.e(TAG, "📋 [SICOM-REPO] Intentando parsear error body como JSON...")
                        val errorJson = gson.fromJson(errorBody, SimcomResponse::class.java)
                        // Gson returns null for empty input, hence this check before reading
                        // fields.
                        if (errorJson != null) {
                            Log.e(TAG, "📋 [SICOM-REPO] Error parseado - Success: ${errorJson.success}")
                            Log.e(TAG, "📋 [SICOM-REPO] Error parseado - Code: ${errorJson.code}")
                            Log.e(TAG, "📋 [SICOM-REPO] Error parseado - Message: ${errorJson.message}")
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "📋 [SICOM-REPO] No se pudo parsear el error body como JSON: ${e.message}")
                    }
                    
                    // The when must yield a String for the failure at the end. The 404, 500 and
                    // 503 branches leave early with return@withContext, which makes them type
                    // Nothing and skips the final logs. Only 400 and unlisted codes reach the
                    // plain-text failure below.
                    val message = when (response.code()) {
                        404 -> {
                            Log.e(TAG, "📋 [SICOM-REPO] Error categorizado: Vehículo no encontrado (404)")
                            Log.e(TAG, "📋 [SICOM-REPO] La placa '$placa' no existe en la base de datos de SICOM")
                            
                            // ✅ Creamos una respuesta de error estandarizada
                            val errorResponse = mapOf(
                                "success" to false,
                                "error" to "NO_REGISTRADO",
                                "message" to "La placa $placa no se encuentra registrada en el sistema SICOM."
                            )
                            
                            // For placa "ABC123" the exception message becomes
                            // {"success":false,"error":"NO_REGISTRADO","message":"La placa ABC123
                            // no se encuentra registrada en el sistema SICOM."}. mapOf keeps
                            // insertion order, so the keys serialize in this order.
                            val jsonError = gson.toJson(errorResponse)
                            Log.d(TAG, "📋 [SICOM-REPO] Generando respuesta de error estandarizada: $jsonError")
                            
                            // En lugar de un mensaje genérico, devolvemos el JSON con información detallada
                            return@withContext Result.failure(Exception(jsonError))
                        }
                        // A 400 fails with fixed plain text, not JSON, whatever the error body
                        // said.
                        400 -> {
                            Log.e(TAG, "📋 [SICOM-REPO] Error categorizado: Formato de placa inválido o parámetros incorrectos (400)")
                            "Solicitud incorrecta - Verifique el formato de la placa"
                        }
                        // Only an exact 500 is mapped here. Codes such as 502 or 504 fall to the
                        // else branch and get plain text.
                        500 -> {
                            Log.e(TAG, "📋 [SICOM-REPO] Error categorizado: Error interno del servidor (500)")
                            
                            // ✅ Creamos una respuesta de error estandarizada
                            val errorResponse = mapOf(
                                "success" to false,
                                "error" to "ERROR_SISTEMA",
                                "message" to "Error interno del sistema SICOM. Intente más tarde."
                            )
                            
                            val jsonError = gson.toJson(errorResponse)
                            Log.d(TAG, "📋 [SICOM-REPO] Generando respuesta de error estandarizada: $jsonError")
                            
                            // En lugar de un mensaje genérico, devolvemos el JSON con información detallada
                            return@withContext Result.failure(Exception(jsonError))
                        }
                        // A 503 yields the same SERVICIO_NO_DISPONIBLE JSON as the IOException
                        // catch, so callers cannot tell the two apart by content.
                        503 -> {
                            Log.e(TAG, "📋 [SICOM-REPO] Error categorizado: Servicio no disponible (503)")
                            
                            // ✅ Creamos una respuesta de error estandarizada
                            val errorResponse = mapOf(
                                "success" to false,
                                "error" to "SERVICIO_NO_DISPONIBLE",
                                "message" to "El servicio SICOM no está disponible en este momento. Intente más tarde."
                            )
                            
                            val jsonError = gson.toJson(errorResponse)
                            Log.d(TAG, "📋 [SICOM-REPO] Generando respuesta de error estandarizada: $jsonError")
                            
                            // En lugar de un mensaje genérico, devolvemos el JSON con información detallada
                            return@withContext Result.failure(Exception(jsonError))
                        }
                        else -> {
                            // Any unlisted code, for example 401, yields plain text "Error HTTP
                            // 401: " followed by the reason phrase.
                            Log.e(TAG, "📋 [SICOM-REPO] Error no categorizado: ${response.code()}")
                            "Error HTTP ${response.code()}: ${response.message()}"
                        }
                    }
                    
                    Log.e(TAG, "📋 [SICOM-REPO] Mensaje de error final: $message")
                    Log.d(TAG, "📋 [SICOM-REPO] === RETORNANDO RESULTADO DE ERROR HTTP ===")
                    Result.failure(Exception(message))
                }
                
            } catch (e: IOException) {
                // Catches IOException thrown by the request, or by the error body read above,
                // including its subclasses. It must come before the general Exception catch,
                // because catch clauses match in order. The result is always the
                // SERVICIO_NO_DISPONIBLE JSON.
                Log.e(TAG, "📋 [SICOM-REPO] ❌ === EXCEPCIÓN DE RED CAPTURADA ===")
                Log.e(TAG, "📋 [SICOM-REPO] Tipo de excepción: ${e.javaClass.simpleName}")
                Log.e(TAG, "📋 [SICOM-REPO] Mensaje de excepción: ${e.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Causa raíz: ${e.cause?.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Posibles causas: Sin conexión a internet, servidor no disponible, timeout")
                Log.e(TAG, "📋 [SICOM-REPO] Stack trace:", e)
                
                Log.d(TAG, "📋 [SICOM-REPO] === RETORNANDO RESULTADO DE ERROR DE RED ===")
                
                // ✅ Creamos una respuesta de error estandarizada
                val errorResponse = mapOf(
                    "success" to false,
                    "error" to "SERVICIO_NO_DISPONIBLE",
                    "message" to "El servicio SICOM no está disponible en este momento. Intente más tarde."
                )
                
                val jsonError = gson.toJson(errorResponse)
                Log.d(TAG, "📋 [SICOM-REPO] Generando respuesta de error estandarizada para error de red: $jsonError")
                
                // Devolvemos el JSON con información detallada
                Result.failure(Exception(jsonError))
            } catch (e: HttpException) {
                // Maps e.code() as follows: 404 gives NO_REGISTRADO, any 5xx gives ERROR_SISTEMA
                // with a fixed text, and anything else gives ERROR_SISTEMA carrying the status and
                // exception message, e.g. "Error HTTP 403: ...". Unlike the status branch above, a
                // 503 here becomes ERROR_SISTEMA, not SERVICIO_NO_DISPONIBLE.
                Log.e(TAG, "📋 [SICOM-REPO] ❌ === EXCEPCIÓN HTTP CAPTURADA ===")
                Log.e(TAG, "📋 [SICOM-REPO] Tipo de excepción: ${e.javaClass.simpleName}")
                Log.e(TAG, "📋 [SICOM-REPO] Mensaje de excepción: ${e.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Código HTTP: ${e.code()}")
                Log.e(TAG, "📋 [SICOM-REPO] Causa raíz: ${e.cause?.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Stack trace:", e)
                
                Log.d(TAG, "📋 [SICOM-REPO] === RETORNANDO RESULTADO DE ERROR HTTP EXCEPTION ===")
                
                // ✅ Creamos una respuesta de error estandarizada según el código HTTP
                val errorResponse = when (e.code()) {
                    404 -> mapOf(
                        "success" to false,
                        "error" to "NO_REGISTRADO",
                        "message" to "La placa $placa no se encuentra registrada en el sistema SICOM."
                    )
                    in 500..599 -> mapOf(
                        "success" to false,
                        "error" to "ERROR_SISTEMA",
                        "message" to "Error interno del sistema SICOM. Intente más tarde."
                    )
                    else -> mapOf(
                        "success" to false,
                        "error" to "ERROR_SISTEMA",
                        "message" to "Error HTTP ${e.code()}: ${e.message}"
                    )
                }
                
                val jsonError = gson.toJson(errorResponse)
                Log.d(TAG, "📋 [SICOM-REPO] Generando respuesta de error estandarizada para excepción HTTP: $jsonError")
                
                // Devolvemos el JSON con información detallada
                Result.failure(Exception(jsonError))
            } catch (e: Exception) {
                // The last catch sees only exceptions that the inner try and the two catches above
                // did not handle, and its result is always JSON.
                Log.e(TAG, "📋 [SICOM-REPO] ❌ === EXCEPCIÓN GENERAL CAPTURADA ===")
                Log.e(TAG, "📋 [SICOM-REPO] Tipo de excepción: ${e.javaClass.simpleName}")
                Log.e(TAG, "📋 [SICOM-REPO] Mensaje de excepción: ${e.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Causa raíz: ${e.cause?.message}")
                Log.e(TAG, "📋 [SICOM-REPO] Stack trace:", e)
                
                // ✅ Creamos una respuesta de error estandarizada para cualquier otra excepción
                val errorResponse = when {
                    // Si es un error de conectividad, devolvemos SERVICIO_NO_DISPONIBLE
                    e is UnknownHostException || 
                    e is SocketTimeoutException || 
                    e is ConnectException -> {
                        Log.e(TAG, "📋 [SICOM-REPO] Error de red detectado: ${e.javaClass.simpleName}")
                        mapOf(
                            "success" to false,
                            "error" to "SERVICIO_NO_DISPONIBLE",
                            "message" to "El servicio SICOM no está disponible en este momento. Intente más tarde."
                        )
                    }
                    // Para cualquier otro error, devolvemos ERROR_SISTEMA
                    else -> {
                        // The exception's own message is logged but not returned. Callers get only
                        // the fixed ERROR_SISTEMA text.
                        Log.e(TAG, "📋 [SICOM-REPO] Error general: ${e.message}")
                        mapOf(
                            "success" to false,
                            "error" to "ERROR_SISTEMA",
                            "message" to "Error interno del sistema SICOM. Intente más tarde."
                        )
                    }
                }
                
                val jsonError = gson.toJson(errorResponse)
                Log.e(TAG, "📋 [SICOM-REPO] Respuesta de error estandarizada: $jsonError")
                
                Log.d(TAG, "📋 [SICOM-REPO] === RETORNANDO RESULTADO DE EXCEPCIÓN GENERAL ===")
                // Devolvemos el JSON con información detallada
                Result.failure(Exception(jsonError))
            }
        }
    }
}
