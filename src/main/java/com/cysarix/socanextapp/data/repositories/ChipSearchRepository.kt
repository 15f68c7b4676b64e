/*
 * Looks up chips by serial number through the shared API service, running on the IO dispatcher and
 * returning a Result instead of throwing. The HTTP status is checked first and then the body's own
 * statusCode, and only a body code of 200 gives success. Every other path, including exceptions
 * raised by the call, becomes Result.failure.
 */
package com.cysarix.socanextapp.data.repositories

import android.content.Context
import android.util.Log
import com.cysarix.socanextapp.data.models.Chip
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.data.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChipSearchRepository(private val context: Context) {

    private val apiService: ApiService = ApiClient.apiService

    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
    }

    suspend fun searchChipsBySerial(serial: String): Result<List<Chip>> = withContext(Dispatchers.IO) {
        try {
            val requestBody = mapOf("chip" to serial)

            // Log para debugging
            Log.d(TAG, "🔍 Buscando chip: $serial")

            // The two timestamps wrap only the network call, so filtering and logging are not
            // counted; for example 1000 and 1250 give 250ms.
            val startTime = System.currentTimeMillis()
            val response = apiService.getChipsBySerial(requestBody)
            val endTime = System.currentTimeMillis()

            if (response.isSuccessful) {
                val apiResponse = response.body()

                // The safe call means an empty body also ends up in the failure branch, with a
                // message reading "código null".
                if (apiResponse?.statusCode == 200) {
                    // result puede ser null → lista vacía
                    val chips: List<Chip> = when {
                        // A null result counts as a successful empty list. Otherwise chips with an
                        // id of zero or below are dropped, so success can still be empty.
                        apiResponse.result == null -> {
                            // Result es null → lista vacía (no es error)
                            emptyList()
                        }
                        else -> {
                            // Result tiene datos
                            apiResponse.result
                                .filter { it.id > 0 } // Solo chips válidos
                        }
                    }

                    val responseTime = endTime - startTime
                    Log.d(TAG, "✅ Chip encontrado: ${chips.size} resultados (${responseTime}ms)")
                    chips.forEach { chip ->
                        Log.d(TAG, "   → ID: ${chip.id}, Placa: ${chip.placa}, Estado: ${chip.estado}")
                    }
                    Result.success(chips)
                } else {
                    val error = "Error en la búsqueda: código ${apiResponse?.statusCode}"
                    Log.e(TAG, "❌ Error API: código ${apiResponse?.statusCode}")
                    Result.failure(Exception(error))
                }
            } else {
                // This is an HTTP-level failure, so it reports the transport code and message
                // rather than the body's statusCode.
                val error = "Error en la búsqueda: ${response.code()} ${response.message()}"
                Log.e(TAG, "❌ Error HTTP ${response.code()}: ${response.message()}")
                Result.failure(Exception(error))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Excepción en búsqueda de chips: ${e.message}")
            Result.failure(e)
        }
    }
}
