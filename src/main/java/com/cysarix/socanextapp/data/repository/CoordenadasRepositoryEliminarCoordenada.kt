/*
 * Asks the server, through the repository's apiService, to delete a saved coordinate identified by
 * id on behalf of user idUsu, and wraps the outcome in a cold Flow of Result. It follows the same
 * decision order as editar_coordenada: HTTP status first, then the body's statusCode, then the
 * parsed or raw error body. Errors other than coroutine cancellation are emitted as Result.failure
 * rather than thrown.
 */
package com.cysarix.socanextapp.data.repository

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.data.models.EliminarCoordenadaRequest
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun eliminar_coordenada(
    id: Int,
    idUsu: Int,
    repository: CoordenadasRepository
): Flow<Result<CoordenadasResponse>> = flow {
    try {
        val request = EliminarCoordenadaRequest(
            id = id,
            idUsu = idUsu
        )

        Log.d("coordenadas", "=== ELIMINAR COORDENADA - REQUEST ===")
        Log.d("coordenadas", "ID: $id, idUsu: $idUsu")

        val response = repository.apiService.eliminarCoordenada(request)

        if (response.isSuccessful) {
            // Both branches of let end in emit, which returns Unit, so the elvis below runs only
            // when the body is null.
            response.body()?.let { coordenadasResponse ->
                if (coordenadasResponse.statusCode == 200) {
                    Log.d("coordenadas", "✅ Coordenada eliminada exitosamente")
                    emit(Result.success(coordenadasResponse))
                } else {
                    Log.e("coordenadas", "❌ Error: ${coordenadasResponse.error}")
                    emit(Result.failure(Exception(coordenadasResponse.error ?: "Error desconocido")))
                }
            } ?: emit(Result.failure(Exception("Respuesta vacía del servidor")))
        } else {
            val errorBody = response.errorBody()?.string()
            Log.e("coordenadas", "❌ Error HTTP ${response.code()}: ${response.message()}")
            if (errorBody != null) {
                Log.e("coordenadas", "Error body: $errorBody")
                try {
                    // A JSON error body with an error field supplies the message; if that field is
                    // null, the "Error HTTP code: message" text is used instead.
                    val errorResponse = Gson().fromJson(errorBody, CoordenadasResponse::class.java)
                    emit(Result.failure(Exception(errorResponse.error ?: "Error HTTP ${response.code()}: ${response.message()}")))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Reached when the body is not valid JSON for CoordenadasResponse; non-blank
                    // text is passed through verbatim as the message.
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
        Log.e("coordenadas", "❌ Exception al eliminar coordenada", e)
        emit(Result.failure(e))
    }
}
