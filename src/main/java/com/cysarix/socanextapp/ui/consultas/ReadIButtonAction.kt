package com.cysarix.socanextapp.ui.consultas

import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

/**
 * Solicita al ViewModel la lectura del identificador iButton.
 */
class ReadIButtonAction(private val viewModel: MenuConsultasViewModel) : () -> Unit {
    override fun invoke() {
        // Only forwards the call; this class adds no checks or state.
        viewModel.leerIButtonId()
    }
}
