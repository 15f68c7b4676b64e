package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as observaciones only, omitting the other arguments.
 */
internal fun ActualizarEdicionTercerCampoAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(observaciones = it) }
