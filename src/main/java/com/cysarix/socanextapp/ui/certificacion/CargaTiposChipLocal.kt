/*
 * Loads chip types from a locally stored list into state. A non-empty list replaces chipTypes and
 * clears isLoading. An empty list falls back to the API only when cargarDesdeLocal is set;
 * otherwise nothing changes and isLoading stays as it was.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import com.cysarix.socanextapp.data.models.ChipType

import kotlinx.coroutines.flow.update

class CargaTiposChipLocal(private val viewModel: AsignarChipViewModel) {
    suspend operator fun invoke(local: List<ChipType>) {
        if (local.isNotEmpty()) {
            Log.d("com.cysarix.socanextapp-iButton", "Cargando tipos de chip desde almacenamiento local: ${local.size}")
            viewModel._state.update { currentState ->
                currentState.copy(isLoading = false, chipTypes = local)
            }
        } else if (viewModel._state.value.cargarDesdeLocal) {
            Log.d("com.cysarix.socanextapp-iButton", "No hay tipos de chip almacenados localmente, cargando desde API")
            viewModel.cargarTiposChipDesdeApi()
        }
    }
}
