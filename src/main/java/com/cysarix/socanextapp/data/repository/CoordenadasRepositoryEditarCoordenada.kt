/*
 * Sends an edit of a saved coordinate through the repository's apiService and reports the outcome
 * as a cold Flow, which does nothing until it is collected. A request object is built from the
 * arguments and posted. The reply is then sorted into success or failure, first by HTTP status and
 * then by the statusCode field inside the body. Failures become Result.failure with the most
 * specific message available instead of being thrown, so collectors handle errors by inspecting
 * the Result.
 */
package com.cysarix.socanextapp.data.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.EditarCoordenadaRequest
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun editar_coordenada(
    id: Int,
    alias: String,
    radioPermitido: Int,
    observaciones: String?,
    idUsu: Int,
    repository: CoordenadasRepository
): Flow<Result<CoordenadasResponse>> = flow {
    // Any exception from building, sending or reading the request is turned into Result.failure by
    // the final catch, except cancellation.
    try {
        val request = EditarCoordenadaRequest(id, alias, radioPermitido, observaciones, idUsu)

        Log.d("coordenadas", "=== EDITAR COORDENADA - REQUEST ===")
        Log.d("coordenadas", "ID: $id, Alias: $alias, Radio: $radioPermitido, idUsu: $idUsu")

        val response = repository.apiService.editarCoordenada(request)

        if (response.isSuccessful) {
            val resp = response.body()
            if (resp != null) {
                // An HTTP 2xx reply can still report an error; for example, statusCode 400 with
                // error null emits a failure with "Error desconocido".
                if (resp.statusCode == 200) {
                    Log.d("coordenadas", "✅ Coordenada editada exitosamente")
                    emit(Result.success(resp))
                } else {
                    Log.e("coordenadas", "❌ Error: ${resp.error}")
                    emit(Result.failure(Exception(resp.error ?: "Error desconocido")))
                }
            } else {
                emit(Result.failure(Exception("Respuesta vacía del servidor")))
            }
        } else {
            // The error body can only be read once, so its text is kept in errorBody for both the
            // log and the parsing.
            val errorBody = response.errorBody()?.string()
            Log.e("coordenadas", "❌ Error HTTP ${response.code()}: ${response.message()}")
            if (errorBody != null) {
                Log.e("coordenadas", "Error body: $errorBody")
                try {
                    val errorResponse = Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                    emit(Result.failure(Exception(errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}")))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // errorBody is non-null here, so only a blank body falls back to the status
                    // line, e.g. "Error HTTP 500: Internal Server Error"; otherwise the raw text
                    // becomes the message.
                    val safeMsg = if (errorBody.isNullOrBlank()) "Error HTTP ${response.code()}: ${response.message()}" else errorBody
                    emit(Result.failure(Exception(safeMsg)))
                }
            } else {
                emit(Result.failure(Exception("Error HTTP ${response.code()}: ${response.message()}")))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("coordenadas", "❌ Exception al editar coordenada", e)
        emit(Result.failure(e))
    }
}
