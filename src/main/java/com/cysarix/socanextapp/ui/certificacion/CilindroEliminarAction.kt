/*
 * Delete callback for a cilindro row that picks its path by whether the row has an id.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.State

internal class CilindroEliminarAction(
    private val state: State<VehiculosEquipoState>,
    private val viewModel: VehiculosEquipoViewModel
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // An index outside the current list does nothing; a row with an id goes to confirmation,
        // one without is passed to eliminarCilindro at once.
        state.value.cilindros.getOrNull(index)?.let { cilindro ->
            if (cilindro.id != null) {
                viewModel.confirmarEliminarCilindro(cilindro)
            } else {
                viewModel.eliminarCilindro(index)
            }
        }
    }
}
