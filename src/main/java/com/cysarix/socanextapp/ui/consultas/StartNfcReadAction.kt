package com.cysarix.socanextapp.ui.consultas

import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

/**
 * Inicia la lectura NFC a través del ViewModel.
 */
class StartNfcReadAction(private val viewModel: MenuConsultasViewModel) : () -> Unit {
    override fun invoke() {
        // Only forwards the call; any preconditions are left to the ViewModel.
        viewModel.iniciarLecturaNfc()
    }
}
