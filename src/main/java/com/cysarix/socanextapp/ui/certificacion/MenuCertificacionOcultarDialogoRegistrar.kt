package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para ocultar el diálogo de registro.
 */
class MenuCertificacionOcultarDialogoRegistrar(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    override fun invoke() {
        // This only hides the dialog through the view model. It holds no dialog state itself.
        viewModel.ocultarDialogoRegistrar()
    }
}
