/*
 * Adapts the two-argument cilindro update callback to the view model, passing the list index and
 * the replacement data through unchanged.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.certificacion.components.CilindroData

internal class ActualizarCilindroAction(
    private val viewModel: VehiculosEquipoViewModel
) : Function2<Int, CilindroData, Unit> {
    override fun invoke(index: Int, newCilindro: CilindroData) {
        viewModel.actualizarCilindro(index, newCilindro)
    }
}
