package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para volver a la lista de talleres.
 */
class MenuCertificacionVolverAListaTalleres(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    /**
     * It takes no arguments, so it can be passed wherever a plain callback is expected.
     */
    override fun invoke() {
        viewModel.volverAListaTalleres()
    }
}
