/*
 * Works as a no-argument callback that hides the development dialog by passing false to the view
 * model.
 */
package com.cysarix.socanextapp.ui.consultas

import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

/**
 * Oculta el diálogo de desarrollo.
 */
class HideDevelopmentDialogAction(private val viewModel: MenuConsultasViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.updateDevelopmentDialog(false)
    }
}
