/*
 * Builds a delete callback bound to one coordinate whose id appears only in the log, because
 * eliminarCoordenada receives no argument.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.TallerCoordenada

internal fun EliminarCoordenadaAction(
    coordenada: TallerCoordenada,
    viewModel: CoordenadasViewModel
): () -> Unit = { ->
    Log.d("MenuCertificacionActivity", "Eliminando coordenada ID: ${coordenada.id}")
    viewModel.eliminarCoordenada()
}
