/*
 * Rejects one coordinate record through the repository's API service and turns every outcome into
 * a single emitted Result. A success needs both an HTTP success and a body whose statusCode is
 * 200. Other outcomes are failures whose message comes from the body's error, the raw error body,
 * or the HTTP status and message.
 */
package com.cysarix.socanextapp.data.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.RechazarCoordenadasRequest
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sends the rejection of a set of coordinates and emits the server response,
 * or a failure carrying the best available error message.
 */
suspend fun FlowCollector<Result<CoordenadasResponse>>.collectRechazoCoordenadas(
    coordenadaId: Int,
    motivoRechazo: String,
    idUsu: Int,
    repository: CoordenadasRepository
) {
    // The whole call sits in try, so thrown exceptions become a failure and exactly one Result is
    // emitted at the end.
    val result: Result<CoordenadasResponse> = try {
        val response = repository.apiService.rechazarCoordenadas(
            RechazarCoordenadasRequest(
                coordenadaId = coordenadaId,
                motivoRechazo = motivoRechazo,
                idUsu = idUsu
            )
        )

        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                // An HTTP success whose body reports statusCode 400 still becomes a failure
                // carrying the body's error text.
                if (body.statusCode == 200) {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body.error ?: "Error desconocido"))
                }
            } else {
                Result.failure(Exception("Respuesta vacía del servidor"))
            }
        } else {
            // The error body is read once into a local so it can be both logged and parsed.
            val errorBody = response.errorBody()?.string()
            Log.e("CoordenadasRepository", "❌ Error HTTP ${response.code()}: ${response.message()}")

            if (errorBody != null) {
                Log.e("CoordenadasRepository", "Error body: $errorBody")
                try {
                    val errorResponse = Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                    // If the parsed error is null, the message falls back to something like "Error
                    // HTTP 404: Not Found".
                    Result.failure(Exception(errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}"))
                } catch (_: Exception) {
                    // Body is not a parsable response: use its raw text unless blank
                    val msg = errorBody.ifBlank { "Error HTTP ${response.code()}: ${response.message()}" }
                    Result.failure(Exception(msg))
                }
            } else {
                Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}"))
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
    emit(result)
}
