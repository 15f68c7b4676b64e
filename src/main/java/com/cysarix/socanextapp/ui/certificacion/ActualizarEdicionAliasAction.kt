package com.cysarix.socanextapp.ui.certificacion

/**
 * Sends each text change as alias only, omitting the other arguments.
 */
internal fun ActualizarEdicionAliasAction(
    viewModel: CoordenadasViewModel
): (String) -> Unit = { viewModel.actualizarEdicion(alias = it) }
