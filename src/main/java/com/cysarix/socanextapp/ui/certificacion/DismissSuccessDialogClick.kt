/*
 * Click handler that calls dismissSuccessDialog; SuccessButton uses it as its onClick.
 */
package com.cysarix.socanextapp.ui.certificacion

internal class DismissSuccessDialogClick(
    private val viewModel: VehiculosEquipoViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissSuccessDialog()
    }
}
