/*
 * Builds a save callback bound to one coordinate whose id only labels the log, because
 * editarCoordenada is called without arguments.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import com.cysarix.socanextapp.data.models.TallerCoordenada

internal fun GuardarEdicionCoordenadaAction(
    coordenada: TallerCoordenada,
    viewModel: CoordenadasViewModel
): () -> Unit = { ->
    Log.d("MenuCertificacionActivity", "Guardando cambios de coordenada ID: ${coordenada.id}")
    viewModel.editarCoordenada()
}
