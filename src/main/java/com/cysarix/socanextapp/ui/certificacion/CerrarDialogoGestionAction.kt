/*
 * Builds a callback that logs and then asks the view model to close the management dialog.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

internal fun CerrarDialogoGestionAction(
    viewModel: CoordenadasViewModel
): () -> Unit = {
    Log.d("MenuCertificacionActivity", "Cerrando diálogo de gestión")
    viewModel.cerrarDialogoGestion()
}
