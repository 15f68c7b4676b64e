/*
 * Save callback for a cilindro row that validates it, then confirms, then saves.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.State

internal class GuardarCilindroAction(
    private val state: State<VehiculosEquipoState>,
    private val viewModel: VehiculosEquipoViewModel
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // An index outside the list returns with no message.
        val cilindro = state.value.cilindros.getOrNull(index) ?: return

        if (viewModel.validarCilindro(cilindro)) {
            // The prompt says guardar when the id is null and actualizar otherwise;
            // GuardarCilindroClick keeps the row as read at this moment.
            viewModel.mostrarConfirmacion(
                "¿Estás seguro de ${if (cilindro.id == null) "guardar" else "actualizar"} este cilindro?",
                GuardarCilindroClick(viewModel, cilindro)
            )
        } else {
            viewModel.notificarError("Por favor completa todos los campos obligatorios del cilindro")
        }
    }
}
