/*
 * Click handler used by LimpiarErrorButton that calls the view model's limpiarError.
 */
package com.cysarix.socanextapp.ui.certificacion

internal class LimpiarErrorClick(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.limpiarError()
    }
}
