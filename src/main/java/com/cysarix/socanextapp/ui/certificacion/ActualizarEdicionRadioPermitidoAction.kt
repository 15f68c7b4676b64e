package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as radioPermitido only, omitting the other arguments.
 */
internal fun ActualizarEdicionRadioPermitidoAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(radioPermitido = it) }
