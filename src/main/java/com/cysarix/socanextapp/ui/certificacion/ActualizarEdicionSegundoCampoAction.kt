package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as valor2 only, omitting the other arguments.
 */
private fun ActualizarEdicionSegundoCampoAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(valor2 = it) }
