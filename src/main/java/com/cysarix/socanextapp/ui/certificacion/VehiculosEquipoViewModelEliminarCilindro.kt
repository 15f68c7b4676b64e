/*
 * Deletes one cylinder on the server and mirrors the result in the screen state. It checks the ID
 * and sets loading, then posts the request and logs the response. On success it removes the
 * cylinder from the list and shows a success dialog; otherwise it stores an error message. A
 * thrown exception also ends loading with an error.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.EliminarCilindroRequest
import com.cysarix.socanextapp.ui.certificacion.components.CilindroData
import kotlinx.coroutines.flow.update

/**
 * Eliminación de cilindro (POST cilindros/delete).
 */
internal suspend fun VehiculosEquipoViewModel.eliminarCilindroSuspend(cilindro: CilindroData) {
        val id = cilindro.id
        // With a null ID no request is sent and isLoading is left untouched.
        if (id == null) {
            _state.update { it.copy(errorMessage = "No se puede eliminar un cilindro sin ID") }
            return
        }
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        try {
            val request = EliminarCilindroRequest(id = id)
            
            Log.d("com.cysarix.socanextapp-iButton", "=== ELIMINANDO CILINDRO (ID: $id) ===")
            Log.d("com.cysarix.socanextapp-iButton", "URL: cilindros/delete")
            Log.d("com.cysarix.socanextapp-iButton", "Tipo: POST")
            Log.d("com.cysarix.socanextapp-iButton", "Body enviado: {id: $id}")
            
            val response = apiService.eliminarCilindro(request)
            
            logResponseBody(response)
            
            // An HTTP success alone is not enough: the body's statusCode must also be 200.
            if (response.isSuccessful && response.body()?.statusCode == 200) {
                val newList = _state.value.cilindros.toMutableList()
                // Drops the first element equal to cilindro; if none matches, the list is
                // unchanged but success is still reported.
                newList.remove(cilindro)
                _state.update {
                    it.copy(
                        cilindros = newList,
                        isLoading = false,
                        showSuccessDialog = true,
                        successMessage = "Cilindro eliminado exitosamente"
                    )
                }
            } else {
                // The message prefers the body's error text and falls back to the HTTP status
                // message.
                _state.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Error al eliminar cilindro: ${response.body()?.error ?: response.message()}"
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("com.cysarix.socanextapp-iButton", "Error al eliminar cilindro: ${e.message}", e)
            _state.update { it.copy(isLoading = false, errorMessage = "Error al eliminar cilindro: ${e.message}") }
        }
}
