/*
 * Builds a callback that logs and then asks the view model to close the edit dialog.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

internal fun CerrarDialogoEditarAction(
    viewModel: CoordenadasViewModel
): () -> Unit = { ->
    Log.d("MenuCertificacionActivity", "Cerrando diálogo de edición")
    viewModel.cerrarDialogoEditar()
}
