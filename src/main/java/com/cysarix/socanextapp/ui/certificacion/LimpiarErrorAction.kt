/*
 * Zero-argument callback that calls the view model's limpiarError on each invocation.
 */
package com.cysarix.socanextapp.ui.certificacion

/**
 * Error dialog
 */
internal class LimpiarErrorAction(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.limpiarError()
    }
}
