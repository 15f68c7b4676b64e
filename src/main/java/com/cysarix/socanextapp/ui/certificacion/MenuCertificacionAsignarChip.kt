/*
 * Opens the chip-assignment screen for the workshop currently selected in the UI state, building
 * its route from that workshop's id and name.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.cysarix.socanextapp.navigation.AppScreen
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.CoordenadasUiState

/**
 * Clase especializada para navegar a asignación de chip.
 */
class MenuCertificacionAsignarChip(
    private val navController: NavHostController,
    private val uiState: State<CoordenadasUiState>
) : () -> Unit {

    override fun invoke() {
        // uiState.value is read on each call, not at construction, so the workshop selected at
        // click time is used; with none selected, the id falls back to 0.
        val tallerId = uiState.value.tallerSeleccionado?.tallerInfo?.id ?: 0
        // A missing workshop or name gives "Desconocido", so createRoute never receives a null
        // name.
        val nombreTaller = uiState.value.tallerSeleccionado?.tallerInfo?.nombre ?: "Desconocido"
        navController.navigate(
            AppScreen.AsignarChip.createRoute(
                tallerId,
                nombreTaller
            )
        )
    }
}
