/*
 * Fetches the workshop list with one POST and wraps the outcome as a single `Result` in a cold
 * flow. A body status other than 200 yields a generic message containing that code. A non-blank
 * HTTP error body is used verbatim, without JSON parsing.
 */
package com.cysarix.socanextapp.data.repository

import android.content.Context
import android.util.Log
import com.cysarix.socanextapp.data.models.TallerRequest
import com.cysarix.socanextapp.data.models.TallerResponse
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.network.ApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class TallerRepository(private val context: Context) {
    private val apiService: ApiService = ApiClient.apiService

    /**
     * Not suspending; the request runs only when the returned flow is collected.
     */
    fun getTalleres(request: TallerRequest): Flow<Result<TallerResponse>> = flow {
        try {
            val response = apiService.getTalleres(request)
            if (response.isSuccessful) {
                response.body()?.let { tallerResponse ->
                    if (tallerResponse.statusCode == 200) {
                        emit(Result.success(tallerResponse))
                    } else {
                        emit(Result.failure(Exception("Error del servidor: código ${tallerResponse.statusCode}")))
                    }
                } ?: emit(Result.failure(Exception("Respuesta vacía del servidor")))
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e("TallerRepository", "❌ Error HTTP ${response.code()}: ${response.message()}")
                if (errorBody != null) {
                    Log.e("TallerRepository", "Error body: $errorBody")
                    
                    // ✅ MANEJAR RESPUESTAS DE ERROR QUE PUEDEN SER STRING O JSON
                    val errorMessage = if (errorBody.isNotBlank()) {
                        errorBody
                    } else {
                        "Error HTTP ${response.code()}: ${response.message()}"
                    }
                    emit(Result.failure(Exception(errorMessage)))
                } else {
                    emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not reported to the collector as a failed result.
            throw e
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
