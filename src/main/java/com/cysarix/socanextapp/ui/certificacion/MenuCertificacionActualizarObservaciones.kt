package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el campo observaciones del registro.
 */
class MenuCertificacionActualizarObservaciones(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only observaciones is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(observaciones = valor)
    }
}
