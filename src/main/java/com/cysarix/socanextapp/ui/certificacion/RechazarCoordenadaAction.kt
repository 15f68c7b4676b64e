package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Rejects (or annuls) the coordinate passed at call time with the reason given, then closes the management dialog.
 */
internal fun RechazarCoordenadaAction(
    viewModel: CoordenadasViewModel
): (TallerCoordenada, String) -> Unit = { coord, motivo ->
    Log.d("MenuCertificacionActivity", "Rechazando coordenada: ${coord.alias}")
    viewModel.rechazarCoordenada(coord, motivo)
    viewModel.cerrarDialogoGestion()
}
