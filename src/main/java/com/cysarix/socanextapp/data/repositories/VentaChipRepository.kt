package com.cysarix.socanextapp.data.repositories

import android.content.Context
import android.util.Log
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.ResultadoVentaChip
import com.cysarix.socanextapp.data.models.VentaChipRequest
import com.cysarix.socanextapp.data.models.VentaChipResponse
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.network.ApiService
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Repositorio para gestionar el registro de ventas de chips iButton.
 * 
 * Proporciona métodos para registrar ventas de chips para vehículos de taller
 * o externos. Incluye logging detallado y manejo de códigos HTTP.
 * 
 * @property context Contexto de la aplicación para obtener datos de sesión
 */
class VentaChipRepository(private val context: Context) {
    
    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
        
        /**
         * Parsea el mensaje de error del cuerpo JSON de la respuesta.
         * 
         * @param errorBody Cuerpo de la respuesta de error en formato JSON
         * @return String con el mensaje de error, o null si no se pudo obtener
         */
        private fun parseErrorMessage(errorBody: String?): String? {
            // A null body gives null so the caller falls back to the HTTP reason phrase.
            if (errorBody == null) return null
            return try {
                // Malformed JSON, a top-level array or string, or a key holding a non-primitive
                // value all throw here and become null in the catch.
                val json = JsonParser.parseString(errorBody).asJsonObject
                // "error" wins over "message" when both are present.
                json.get("error")?.asString ?: json.get("message")?.asString
            } catch (e: Exception) {
                Log.w(TAG, "Error al parsear JSON de error: ${e.message}")
                null
            }
        }
    }
    
    private val apiService: ApiService = ApiClient.apiService
    private val userPreferences = UserPreferences(context)
    
    /**
     * Registra una venta de chip para un vehículo.
     * 
     * Método simplificado que retorna Result<>. Para mayor detalle
     * sobre el resultado, considere usar registrarVentaChipDetallado().
     * 
     * @param tallerId ID del taller donde se vende el chip
     * @param placaVehiculo Placa del vehículo
     * @param idChip Código del chip iButton vendido
     * @param tipoVenta Tipo de venta
     * @param observaciones Observaciones adicionales de la venta
     * @param vehiculoExterno Indicador de vehículo externo
     * @return Result con VentaChipResponse en caso de éxito o Exception en caso de error
     */
    suspend fun registrarVentaChip(
        tallerId: String,
        placaVehiculo: String,
        idChip: String,
        tipoVenta: String,
        observaciones: String,
        vehiculoExterno: Int?
    ): Result<VentaChipResponse> = withContext(Dispatchers.IO) {
        return@withContext registrarVentaChipDetallado(
            tallerId = tallerId,
            placaVehiculo = placaVehiculo,
            idChip = idChip,
            tipoVenta = tipoVenta,
            observaciones = observaciones,
            vehiculoExterno = vehiculoExterno
        ).toResult()
    }
    
    /**
     * Registra una venta de chip y retorna un resultado detallado con información de errores.
     * 
     * Incluye logging detallado de la solicitud, respuesta y errores específicos.
     * Proporciona información contextual para mejor debugging.
     * 
     * @param tallerId ID del taller donde se vende el chip
     * @param placaVehiculo Placa del vehículo
     * @param idChip Código del chip iButton vendido
     * @param tipoVenta Tipo de venta
     * @param observaciones Observaciones adicionales de la venta
     * @param vehiculoExterno Indicador de vehículo externo
     * @return ResultadoVentaChip detallado con información de éxito o error
     */
    suspend fun registrarVentaChipDetallado(
        tallerId: String,
        placaVehiculo: String,
        idChip: String,
        tipoVenta: String,
        observaciones: String?,
        vehiculoExterno: Int?
    ): ResultadoVentaChip = withContext(Dispatchers.IO) {
        // Every exception below becomes ErrorConexion, not Error. This includes an invalid taller
        // ID and failures reading the session.
        return@withContext try {
            // Obtener datos actuales de la sesión
            val idEnt = userPreferences.entityId.first()
            val idInspector = userPreferences.userId.first()
            // The taller ID must parse as Int. For example, "12" gives 12, while "A12" or ""
            // throws and is reported as ErrorConexion.
            val idEst = tallerId.toIntOrNull()
                ?: throw IllegalArgumentException("ID de taller inv\u00e1lido: $tallerId")
            
            Log.d(TAG, "=== REGISTRAR VENTA DE CHIP ====")
            Log.d(TAG, "idEnt: $idEnt")
            Log.d(TAG, "idInspector: $idInspector")
            Log.d(TAG, "idEst: $idEst")
            Log.d(TAG, "placa: $placaVehiculo")
            Log.d(TAG, "tipoVenta: $tipoVenta")
            Log.d(TAG, "idChip: $idChip")
            Log.d(TAG, "observaciones: $observaciones")
            Log.d(TAG, "vehiculoExterno: $vehiculoExterno")
            Log.d(TAG, "================================")
            
            val request = VentaChipRequest(
                idEnt = idEnt,
                idInspector = idInspector,
                idEst = idEst,
                placa = placaVehiculo,
                tipoVenta = tipoVenta,
                idChip = idChip,
                observaciones = observaciones,
                vehiculoExterno = vehiculoExterno
            )
            
            Log.d(TAG, "Enviando solicitud de registro de venta...")
            // Only the network call is timed; the session reads above are excluded.
            val startTime = System.currentTimeMillis()
            
            val response = apiService.registrarVentaChip(request)
            val duracion = System.currentTimeMillis() - startTime
            
            Log.d(TAG, "=== RESPUESTA DE REGISTRO DE VENTA ====")
            Log.d(TAG, "HTTP Status Code: ${response.code()}")
            Log.d(TAG, "HTTP Status Message: ${response.message()}")
            Log.d(TAG, "Duraci\u00f3n: ${duracion}ms")
            
            // isSuccessful covers only codes 200–299. Business validation is reported separately
            // through the body's success flag.
            if (response.isSuccessful) {
                // Respuesta HTTP exitosa - Verificar si las validaciones pasaron
                val ventaResponse = response.body()
                Log.d(TAG, "\ud83d\udccb Respuesta completa del servidor: $ventaResponse")
                
                // A 2xx with no parsed body, such as a 204, is treated as an error and keeps its
                // HTTP code.
                if (ventaResponse != null) {
                    Log.d(TAG, "\ud83d\udd0d ventaResponse.success = ${ventaResponse.success}")
                    Log.d(TAG, "\ud83d\udd0d ventaResponse.message = ${ventaResponse.message}")
                    Log.d(TAG, "\ud83d\udd0d ventaResponse.data = ${ventaResponse.data}")
                    Log.d(TAG, "\ud83d\udd0d ventaResponse.errors = ${ventaResponse.errors}")
                    
                    if (ventaResponse.success) {
                        Log.d(TAG, "\u2705 Venta registrada exitosamente (HTTP ${response.code()})")
                        Log.d(TAG, "ID de venta: ${ventaResponse.data?.id}")
                        Log.d(TAG, "Mensaje: ${ventaResponse.message}")
                        
                        ResultadoVentaChip.Exito(
                            response = ventaResponse,
                            codigoHttp = response.code()
                        )
                    } else {
                        // Validación falló - success=false
                        Log.e(TAG, "\u274c Error en el registro: ${ventaResponse.message}")
                        ventaResponse.errors?.forEach { error ->
                            Log.e(TAG, "   \u2192 $error")
                        }
                        
                        // A null server message gives the text "Error desconocido", but the
                        // exception is still built from the null message.
                        ResultadoVentaChip.Error(
                            mensaje = ventaResponse.message ?: "Error desconocido",
                            codigoHttp = response.code(),
                            excepcion = Exception(ventaResponse.message)
                        )
                    }
                } else {
                    Log.e(TAG, "\u274c Respuesta vac\u00eda del servidor")
                    ResultadoVentaChip.Error(
                        mensaje = "Respuesta vac\u00eda del servidor",
                        codigoHttp = response.code(),
                        excepcion = Exception("Respuesta vac\u00eda del servidor")
                    )
                }
            } else {
                // Error HTTP
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "\u274c Error HTTP ${response.code()}: ${response.message()}")
                Log.e(TAG, "Error body: $errorBody")
                
                // The message is taken from the JSON "error" field, then the "message" field, then
                // the HTTP reason phrase. For example, a 409 with body {"message":"x"} gives
                // mensaje "x" and exception "Error 409: x".
                val mensaje = parseErrorMessage(errorBody) ?: response.message()
                ResultadoVentaChip.Error(
                    mensaje = mensaje,
                    codigoHttp = response.code(),
                    excepcion = Exception("Error ${response.code()}: $mensaje")
                )
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "\u274c Excepci\u00f3n al registrar venta: ${e.message}", e)
            // Non-HTTP failures land here, keeping them apart from Error, which always carries an
            // HTTP code.
            ResultadoVentaChip.ErrorConexion(e)
        }
    }
}
