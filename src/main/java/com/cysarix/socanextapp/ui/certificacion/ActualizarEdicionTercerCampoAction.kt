package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as valor3 only, omitting the other arguments.
 */
private fun ActualizarEdicionTercerCampoAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(valor3 = it) }
