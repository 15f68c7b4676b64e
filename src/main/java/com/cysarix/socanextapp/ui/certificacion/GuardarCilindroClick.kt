/*
 * Confirmed-save handler that holds the cilindro captured when the prompt opened and passes it to
 * guardarCilindro.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.certificacion.components.CilindroData

internal class GuardarCilindroClick(
    private val viewModel: VehiculosEquipoViewModel,
    private val cilindroData: CilindroData
) : Function0<Unit> {
    override fun invoke() {
        viewModel.guardarCilindro(cilindroData)
    }
}
