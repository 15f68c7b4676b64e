package com.cysarix.socanextapp.ui.consultas

import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

/**
 * Lanza el diagnóstico de dispositivos USB a través del ViewModel.
 */
class DiagnoseUsbAction(private val viewModel: MenuConsultasViewModel) : () -> Unit {
    override fun invoke() {
        // Takes no arguments, so it can serve directly as a click callback.
        viewModel.diagnosticarDispositivosUSB()
    }
}
