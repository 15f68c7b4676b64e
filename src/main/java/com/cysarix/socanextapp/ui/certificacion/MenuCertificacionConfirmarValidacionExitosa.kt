package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import androidx.navigation.NavHostController

import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.navigation.AppScreen

/**
 * Clase especializada para confirmar una validación exitosa.
 */
class MenuCertificacionConfirmarValidacionExitosa(
    private val coordenada: TallerCoordenada,
    private val viewModel: CoordenadasViewModel,
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        Log.d("MenuCertificacionActivity", "Validación exitosa para coordenada: ${coordenada.alias}")
        // The view model is updated before navigating, so its state records the validation before
        // the screen changes.
        viewModel.confirmarValidacionExitosa()

        // Navegar a la pantalla de asignación de chip con los datos del taller
        val tallerId = coordenada.idEst
        // The route uses this coordinate's own taller data, not the selected taller. A null name
        // becomes "Desconocido".
        val nombreTaller = coordenada.nombreTaller ?: "Desconocido"
        navController.navigate(
            AppScreen.AsignarChip.createRoute(
                tallerId,
                nombreTaller
            )
        )
    }
}
