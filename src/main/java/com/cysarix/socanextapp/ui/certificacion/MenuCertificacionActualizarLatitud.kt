package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para actualizar el campo latitud del registro.
 */
class MenuCertificacionActualizarLatitud(
    private val viewModel: CoordenadasViewModel
) : (String) -> Unit {

    override fun invoke(valor: String) {
        // Only latitud is passed by name, so the other fields keep actualizarRegistro's defaults.
        viewModel.actualizarRegistro(latitud = valor)
    }
}
