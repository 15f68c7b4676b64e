package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as valor1 only, omitting the other arguments.
 */
private fun ActualizarEdicionPrimerCampoAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(valor1 = it) }
