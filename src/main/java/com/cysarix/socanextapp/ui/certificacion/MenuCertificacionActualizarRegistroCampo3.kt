package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el tercer campo del registro.
 */
class MenuCertificacionActualizarRegistroCampo3(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only alias is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(alias = valor)
    }
}
