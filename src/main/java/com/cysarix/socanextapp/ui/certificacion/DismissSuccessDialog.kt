/*
 * Zero-argument callback that calls the view model's dismissSuccessDialog on each invocation.
 */
package com.cysarix.socanextapp.ui.certificacion

internal class DismissSuccessDialog(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissSuccessDialog()
    }
}
