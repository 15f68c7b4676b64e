/*
 * Handles the result of registering new coordinates. On success it replaces the registration state
 * with a fresh RegistroCoordenadasState and sets mostrandoListaTalleres. It clears
 * coordenadaSeleccionada and then asks the view model to show the success dialog. On failure it
 * rebuilds the registration state from the snapshot given to the constructor, so the dialog stays
 * open showing the error.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.CoordenadasResponse
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.RegistroCoordenadasState
import kotlinx.coroutines.flow.FlowCollector

class RegistrarCoordenadasCollector(private val model: CoordenadasViewModel, private val state: RegistroCoordenadasState) : FlowCollector<Result<CoordenadasResponse>> {
    override suspend fun emit(value: Result<CoordenadasResponse>) {
        value.fold(
            onSuccess = { response ->
                // Resetear el estado de registro (cerrar el diálogo)
                model._registroState.value = RegistroCoordenadasState()
               
                // Ocultar las coordenadas del taller
                model._uiState.value = model._uiState.value.copy(
                    mostrandoListaTalleres = true,
                    coordenadaSeleccionada = null
                )
               
                // Mostrar el diálogo de éxito
                model.mostrarDialogoExito("Las Coordenadas se registraron exitosamente. Podrás usarlas cuando el coordinador y/o director las autoricen.")
            },
            onFailure = { error ->
                Log.e("CoordenadasViewModel", "Error al registrar coordenadas: ${error.message}")
               
                // Mantener el diálogo abierto y mostrar el error
                model._registroState.value = state.copy(
                    isLoading = false,
                    errorMessage = "Error al registrar coordenadas: ${error.message}"
                )
            }
        )
    }
}
