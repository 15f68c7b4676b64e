package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Rejects the coordinate passed at call time, then closes the management dialog.
 */
private fun RechazarCoordenadaAction(
    viewModel: CoordenadasViewModel
): (TallerCoordenada) -> Unit = { coord ->
    Log.d("MenuCertificacionActivity", "Rechazando coordenada: ${coord.alias}")
    viewModel.rechazarCoordenada(coord)
    viewModel.cerrarDialogoGestion()
}
