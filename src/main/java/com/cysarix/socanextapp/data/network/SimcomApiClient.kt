/*
 * Builds a separate Retrofit client for the plate lookup service, logging every exchange in detail
 * at debug level. A custom interceptor prints the URL parts, each query parameter and the headers,
 * calls the chain, then prints status, timing and response headers, while the BODY-level logger it
 * wraps writes the full bodies. Nothing here catches a failed call, so a network error skips every
 * response line and reaches the caller unchanged.
 */
package com.cysarix.socanextapp.data.network

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SimcomApiClient {
    private const val TAG = "com.cysarix.socanextapp-iButton"
    /**
     * The trailing slash lets consulta.php resolve as this base plus consulta.php.
     */
    private const val SICOM_BASE_URL = "https://plate-lookup.example/"
    
    // Configuración de logging completa para SICOM
    private val loggingInterceptor = HttpLoggingInterceptor { message ->
        // Usar SOLO logcat con nivel DEBUG para Sicom y filtrar en Logcat con tag
        Log.d(TAG, "[SICOM-HTTP-BODY] " + message)
    }.apply {
        // BODY adds the headers and full request and response bodies of each exchange to the log.
        level = HttpLoggingInterceptor.Level.BODY
    }
    
    // Interceptor para logging detallado
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val url = request.url
            
            Log.d(TAG, "🌐 [SICOM-REQUEST] === INICIANDO PETICIÓN HTTP ===")
            Log.d(TAG, "🌐 [SICOM-REQUEST] URL completa: $url")
            Log.d(TAG, "🌐 [SICOM-REQUEST] URL base: $SICOM_BASE_URL")
            Log.d(TAG, "🌐 [SICOM-REQUEST] Endpoint: ${url.encodedPath}")
            Log.d(TAG, "🌐 [SICOM-REQUEST] Método: ${request.method}")
            Log.d(TAG, "🌐 [SICOM-REQUEST] Host: ${url.host}")
            // HttpUrl reports the effective port, so an https URL without one prints 443.
            Log.d(TAG, "🌐 [SICOM-REQUEST] Puerto: ${url.port}")
            Log.d(TAG, "🌐 [SICOM-REQUEST] Esquema: ${url.scheme}")
            
            // Logs específicos para parámetros
            Log.d(TAG, "🌐 [SICOM-REQUEST] Query completa: ${url.encodedQuery}")
            // queryParameter returns the first value for a name, so a repeated parameter shows
            // once, and a name without a value prints 'null'.
            url.queryParameterNames.forEach { paramName ->
                val paramValue = url.queryParameter(paramName)
                Log.d(TAG, "🌐 [SICOM-REQUEST] Parámetro '$paramName': '$paramValue'")
            }
            
            // Logs de headers
            Log.d(TAG, "🌐 [SICOM-REQUEST] Headers: ${request.headers}")
            // Prints null unless the caller set it, since OkHttp adds its default User-Agent later
            // in the chain than application interceptors.
            Log.d(TAG, "🌐 [SICOM-REQUEST] User-Agent: ${request.header("User-Agent")}")
            
            // The time spans the inner BODY logger as well as the network, since that logger was
            // added after this interceptor.
            val startTime = System.currentTimeMillis()
            val response = chain.proceed(request)
            val endTime = System.currentTimeMillis()
            
            // Logs de respuesta
            Log.d(TAG, "🌐 [SICOM-RESPONSE] === RESPUESTA RECIBIDA ===")
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Código de estado: ${response.code}")
            // OkHttp leaves the message empty for HTTP/2, so this line then shows ''.
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Mensaje HTTP: '${response.message}'")
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Tiempo de respuesta: ${endTime - startTime}ms")
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Protocolo: ${response.protocol}")
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Headers de respuesta: ${response.headers}")
            
            // Log de headers específicos de SICOM
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Content-Type: ${response.header("Content-Type")}")
            // Null when the server sends no such header, as with chunked bodies.
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Content-Length: ${response.header("Content-Length")}")
            Log.d(TAG, "🌐 [SICOM-RESPONSE] Server: ${response.header("Server")}")
            
            // Logs específicos para diferentes códigos de estado
            when (response.code) {
                // Only 200 counts as success; 201 or 204, for instance, fall to the warning
                // branch.
                200 -> Log.d(TAG, "🌐 [SICOM-RESPONSE] ✅ Respuesta exitosa")

                404 -> Log.e(TAG, "🌐 [SICOM-RESPONSE] ❌ Recurso no encontrado (404)")

                500 -> Log.e(TAG, "🌐 [SICOM-RESPONSE] ❌ Error interno del servidor (500)")

                else -> Log.w(TAG, "🌐 [SICOM-RESPONSE] ⚠️ Código de estado no común: ${response.code}")
            }
            
            response
        })
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    
    private val retrofit = Retrofit.Builder()
        .baseUrl(SICOM_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    
    val apiService: SimcomApiService = retrofit.create(SimcomApiService::class.java)
}
