package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as observaciones only, omitting the other arguments.
 */
internal fun ActualizarEdicionObservacionesAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(observaciones = it) }
