/*
 * Builds a callback that logs, approves the coordinate passed at call time, and then closes the
 * management dialog.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.TallerCoordenada

internal fun AprobarCoordenadaAction(
    viewModel: CoordenadasViewModel
): (TallerCoordenada) -> Unit = { coord ->
    Log.d("MenuCertificacionActivity", "Aprobando coordenada: ${coord.alias}")
    viewModel.aprobarCoordenada(coord)
    viewModel.cerrarDialogoGestion()
}
