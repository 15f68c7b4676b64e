package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el campo longitud del registro.
 */
class MenuCertificacionActualizarLongitud(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only longitud is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(longitud = valor)
    }
}
