/*
 * Exposes the view model's coordinate registration as a no-argument callback, usable directly as a
 * button action.
 */
package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para registrar coordenadas.
 */
class MenuCertificacionRegistrarCoordenadas(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.registrarCoordenadas()
    }
}
