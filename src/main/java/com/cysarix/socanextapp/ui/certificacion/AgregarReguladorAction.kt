/*
 * Zero-argument callback that calls the view model's agregarRegulador on each invocation.
 */
package com.cysarix.socanextapp.ui.certificacion

/**
 * Diálogo de Reguladores
 */
internal class AgregarReguladorAction(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.agregarRegulador()
    }
}
