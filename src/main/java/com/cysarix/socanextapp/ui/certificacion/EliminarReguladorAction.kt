/*
 * Callback that passes a regulador list index straight to eliminarRegulador, with no confirmation
 * step.
 */
package com.cysarix.socanextapp.ui.certificacion

internal class EliminarReguladorAction(
    private val viewModel: VehiculosEquipoViewModel
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        viewModel.eliminarRegulador(index)
    }
}
