/*
 * Builds a no-argument callback that forwards directly to the view model's success-dialog
 * confirmation.
 */
package com.cysarix.socanextapp.ui.certificacion

internal fun ConfirmarDialogoExitoAction(
    viewModel: CoordenadasViewModel
): () -> Unit = { viewModel.confirmarDialogoExito() }
