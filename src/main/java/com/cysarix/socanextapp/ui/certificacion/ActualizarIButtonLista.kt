/*
 * Applies an iButton scan result to the view model's state. Reading stops and the count and list
 * are stored. An empty list then adds an error; otherwise chipId comes from the first device's ROM
 * bytes.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import kotlinx.coroutines.flow.update

class ActualizarIButtonLista(private val viewModel: AsignarChipViewModel) {
    suspend operator fun invoke(listaDispositivos: List<Pair<ByteArray, String>>) {
        viewModel._state.update {
            it.copy(
                isReadingIButton = false,
                iButtonDeviceCount = listaDispositivos.size,
                iButtonDeviceList = listaDispositivos
            )
        }
        // This check runs after the first update, so an empty scan still records count 0 and an
        // empty list alongside the error.
        if (listaDispositivos.isEmpty()) {
            viewModel._state.update {
                it.copy(
                    errorMessage = "No se detectó ningún iButton. Verifique que está correctamente conectado."
                )
            }
            return
        }
        // Only the first device sets chipId; any others stay in iButtonDeviceList only.
        val primerDispositivo = listaDispositivos.firstOrNull()
        primerDispositivo?.let { ibuttonData ->
            val formattedRomId = viewModel.getFormattedRomId(ibuttonData.first)
            viewModel._state.update { it.copy(chipId = formattedRomId) }
            Log.d("com.cysarix.socanextapp-iButton", "iButton ID capturado: $formattedRomId")
        }
    }
}
