/*
 * Zero-argument callback that calls the view model's agregarCilindro on each invocation.
 */
package com.cysarix.socanextapp.ui.certificacion

/**
 * Diálogo de Cilindros
 */
internal class AgregarCilindroAction(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.agregarCilindro()
    }
}
