/*
 * Builds the single Retrofit instance behind ApiService and AppVersionService: one OkHttp client
 * with two logging interceptors and 30-second timeouts. Properties initialize top to bottom on
 * first access to the object, so the interceptors must stay declared above okHttpClient.
 */
package com.cysarix.socanextapp.data.network

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Same tag as SimcomApiClient, so one Logcat filter shows the lines of both clients.
     */
    private const val TAG = "com.cysarix.socanextapp-iButton"
    private const val BASE_URL = "https://backend.app-backend.example/app/public/api/"

    // Configuración de logging minimalista
    private val loggingInterceptor = HttpLoggingInterceptor { message ->
        // Solo logear errores
        when {
            // Only lines containing these words pass, so the ordinary request and response lines
            // of the BASIC level are dropped.
            message.contains("ERROR") || message.contains("Exception") -> {
                Log.e(TAG, "[API-ERROR] $message")
            }
        }
    }.apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    // Interceptor para logging básico de requests
    private val requestLoggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url
        
        val startTime = System.currentTimeMillis()
        
        // Added first, this interceptor wraps the other one, so the time includes it; start 1000
        // and end 1250 logs 250ms.
        try {
            val response = chain.proceed(request)
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            
            // encodedPath leaves out the query string, so parameters never reach this line.
            Log.d(TAG, "🌐 API ${request.method} ${url.encodedPath} → ${response.code} (${duration}ms)")
            
            response
        } catch (e: Exception) {
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            
            Log.e(TAG, "❌ API ERROR ${request.method} ${url.encodedPath} → ${e.message} (${duration}ms)")
            // Rethrown so the Retrofit call still fails for its caller after logging.
            throw e
        }
    }

    val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(requestLoggingInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Relative paths in the services resolve under this base, so login becomes BASE_URL plus
     * login.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)

    // Instancia para el servicio de versión de la app
    val appVersionService: AppVersionService = retrofit.create(AppVersionService::class.java)
}
