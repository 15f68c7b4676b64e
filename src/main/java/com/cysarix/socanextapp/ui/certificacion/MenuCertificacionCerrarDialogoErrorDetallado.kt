package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para cerrar el diálogo de error detallado.
 */
class MenuCertificacionCerrarDialogoErrorDetallado(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    override fun invoke() {
        // This only closes the dialog through the view model. It holds no error state itself.
        viewModel.cerrarDialogoErrorDetallado()
    }
}
