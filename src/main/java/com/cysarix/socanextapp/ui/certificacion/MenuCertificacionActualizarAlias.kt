package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el campo alias del registro.
 */
class MenuCertificacionActualizarAlias(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only alias is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(alias = valor)
    }
}
