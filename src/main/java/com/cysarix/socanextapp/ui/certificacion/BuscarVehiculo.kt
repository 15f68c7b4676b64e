/*
 * Checks that the two plate/VIN entries match, posts the trimmed value to a vehicle lookup
 * endpoint, and reports the outcome through the caller's Compose state holders. The class is
 * itself a no-argument function, so it can be passed directly as a click handler. From invoke, a
 * coroutine enqueues an asynchronous OkHttp call, and each callback launches again on the same
 * scope before writing state. isLoading goes true before the request and is set back to false on
 * each failure path and after each response is handled. On success the first vehicle is stored,
 * serialized, URL-encoded and handed with its id and plate to the navigation callback.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Every constructor value is shared state or a dependency supplied by the caller, and the class
 * keeps nothing of its own, so repeated invocations write into the same holders.
 */
internal class BuscarVehiculo(
    private val scope: CoroutineScope,
    private val placaVin: MutableState<TextFieldValue>,
    private val confirmacionPlacaVin: MutableState<TextFieldValue>,
    private val errorMessage: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val client: OkHttpClient,
    private val json: Json,
    private val onNavigateToEquipos: (String, String, String) -> Unit,
    private val vehiculoEncontrado: MutableState<VehiculoDetalle?>,
) : () -> Unit {
    override fun invoke() {
        // Validar que ambos campos coincidan
        if (placaVin.value.text.trim() != confirmacionPlacaVin.value.text.trim()) {
            errorMessage.value = "Las placas/VIN no coinciden"
        } else if (placaVin.value.text.trim().isEmpty()) {
            errorMessage.value = "Debe ingresar una placa o VIN"
        } else {
            // Clearing the message first removes a stale error while the new lookup is in flight.
            errorMessage.value = ""
            isLoading.value = true

            // Realizar búsqueda usando OkHttp
            scope.launch {
                try {
                    // JsonPrimitive escapes the value and adds the quotes
                    val requestBody = """
                                        {
                                            "idEnt": "3",
                                            "placa": ${JsonPrimitive(placaVin.value.text.trim())}
                                        }
                                    """.trimIndent()

                    Log.d("com.cysarix.socanextapp-iButton", "Enviando request: $requestBody")

                    val request = Request.Builder()
                        .url("https://backend.app.example/app/public/api/vehiculos/viewplaca")
                        .post(requestBody.toRequestBody("application/json".toMediaType()))
                        .build()

                    // enqueue returns at once, so the surrounding try only covers building the
                    // body and request; network errors and parsing are handled inside the
                    // callbacks.
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            // Launching on scope makes the state writes run under that scope's
                            // dispatcher instead of directly on the OkHttp callback thread.
                            scope.launch {
                                Log.e("com.cysarix.socanextapp-iButton", "Error en la petición: ${e.message}")
                                errorMessage.value = "Error de conexión: ${e.message}"
                                isLoading.value = false
                            }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            scope.launch {
                                try {
                                    // A missing body becomes an empty string, which fails to
                                    // decode and is reported by the catch below.
                                    val responseBody = response.body?.string() ?: ""
                                    Log.d("com.cysarix.socanextapp-iButton", "Respuesta recibida: $responseBody")

                                    val vehiculoResponse =
                                        json.decodeFromString<VehiculoResponse>(responseBody)

                                    // Branches on the statusCode field inside the JSON body, not
                                    // the HTTP status; an HTTP 200 whose body says 404 takes the
                                    // not-found branch.
                                    when {
                                        vehiculoResponse.statusCode == 200 -> {
                                            val resultado = vehiculoResponse.result
                                            // A 200 whose result is null or empty counts as not
                                            // found; when several vehicles match, only the first
                                            // is used.
                                            if (!resultado.isNullOrEmpty()) {
                                                // Obtener el primer vehículo encontrado
                                                val vehiculo = resultado[0]
                                                vehiculoEncontrado.value = vehiculo

                                                // Logs detallados
                                                Log.d("com.cysarix.socanextapp-iButton", "Vehículo encontrado: ${vehiculo.placa}")
                                                Log.d(
                                                    "com.cysarix.socanextapp-iButton",
                                                    "Cilindros encontrados: ${vehiculo.cilindros.size}"
                                                )
                                                Log.d(
                                                    "com.cysarix.socanextapp-iButton",
                                                    "Reguladores encontrados: ${vehiculo.regulador.size}"
                                                )

                                                // Navegar a Vehiculos Equipo pasando el vehículo completo
                                                val vehiculoJson = json.encodeToString(vehiculo)
                                                // The vehicle is carried as one encoded string;
                                                // URLEncoder turns spaces into '+' and quotes into
                                                // %22, so a value like {"placa":"AB 1"} becomes
                                                // %7B%22placa%22%3A%22AB+1%22%7D.
                                                val encodedVehiculoJson =
                                                    URLEncoder.encode(
                                                        vehiculoJson,
                                                        "UTF-8"
                                                    )

                                                // Arguments go in the order id as text, plate,
                                                // encoded vehicle JSON.
                                                onNavigateToEquipos(vehiculo.id.toString(), vehiculo.placa, encodedVehiculoJson)
                                            } else {
                                                errorMessage.value = "No se encontró ningún vehículo con esa placa/VIN"
                                            }
                                        }

                                        vehiculoResponse.statusCode == 404 -> {
                                            // Text sent by the server takes precedence; the fixed
                                            // message is used only when error is null.
                                            errorMessage.value = vehiculoResponse.error ?: "Registro no encontrado"
                                        }

                                        else -> {
                                            errorMessage.value = "Error del servidor: ${vehiculoResponse.statusCode}"
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Any decode or serialization failure lands here and is shown
                                    // to the user with the exception message.
                                    Log.e("com.cysarix.socanextapp-iButton", "Error al procesar respuesta: ${e.message}")
                                    errorMessage.value = "Error al procesar la respuesta: ${e.message}"
                                } finally {
                                    // Running in finally stops the loading indicator for every
                                    // outcome of a received response, including the navigation
                                    // case.
                                    isLoading.value = false
                                }
                            }
                        }
                    })

                } catch (e: Exception) {
                    // Reached only if building the request throws, since the network work itself
                    // happens in the callbacks.
                    Log.e("com.cysarix.socanextapp-iButton", "Error general: ${e.message}")
                    errorMessage.value = "Error: ${e.message}"
                    isLoading.value = false
                }
            }
        }
    }
}
