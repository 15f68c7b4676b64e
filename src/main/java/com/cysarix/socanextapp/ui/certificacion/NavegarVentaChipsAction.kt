/*
 * Builds a callback that confirms the successful validation in the view model before it navigates
 * to the VentaChips route with the coordinate's idEst appended, so idEst 42 gives the route
 * followed by "/42".
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.navigation.AppScreen

internal fun NavegarVentaChipsAction(
    coordenada: TallerCoordenada,
    viewModel: CoordenadasViewModel,
    navController: NavHostController
): () -> Unit = { ->
    Log.d("MenuCertificacionActivity", "Navegando a venta de chips para taller: ${coordenada.idEst}")
    viewModel.confirmarValidacionExitosa()
    navController.navigate(AppScreen.VentaChips.route + "/${coordenada.idEst}")
}
