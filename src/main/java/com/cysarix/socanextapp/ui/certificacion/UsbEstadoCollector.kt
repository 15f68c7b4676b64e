package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class UsbEstadoCollector(private val viewModel: AsignarChipViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Log.d("com.cysarix.socanextapp-iButton", "Estado de conexión USB: $value")
        // update may rerun its lambda after a concurrent change, so hasUsbDevice can run more than
        // once per status.
        viewModel._state.update {
            // The result is not kept; the device list is cleared on every status change
            viewModel.iButtonRepository.hasUsbDevice()
            it.copy(usbDevices = emptyList())
        }
    }
}
