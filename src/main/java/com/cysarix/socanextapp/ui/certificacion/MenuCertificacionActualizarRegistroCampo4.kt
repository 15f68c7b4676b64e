package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el cuarto campo del registro.
 */
class MenuCertificacionActualizarRegistroCampo4(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only observaciones is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(observaciones = valor)
    }
}
