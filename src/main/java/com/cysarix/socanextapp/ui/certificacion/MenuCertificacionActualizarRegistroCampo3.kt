package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el tercer campo del registro.
 */
class MenuCertificacionActualizarRegistroCampo3(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only campo3 is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(campo3 = valor)
    }
}
