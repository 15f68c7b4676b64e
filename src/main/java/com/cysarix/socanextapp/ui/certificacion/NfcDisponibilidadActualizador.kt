/*
 * Copies NFC availability and enablement from an NfcState into the view model's state on every
 * call. When a tag ID is present and lastReadTime is positive, that ID becomes chipId. Unless the
 * selected chip type is already NFC, the first chip type whose name matches NFC case-insensitively
 * is then selected.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import com.cysarix.socanextapp.NfcState

import kotlinx.coroutines.flow.update

class NfcDisponibilidadActualizador(private val viewModel: AsignarChipViewModel) {
    suspend operator fun invoke(nfcState: NfcState) {
        viewModel._state.update {
            it.copy(
                isNfcAvailable = nfcState.isNfcAvailable,
                isNfcEnabled = nfcState.isNfcEnabled
            )
        }
        nfcState.lastReadId?.let { nfcId ->
            if (nfcState.lastReadTime > 0) {
                Log.d("com.cysarix.socanextapp-iButton", "NFC detectado - ID: $nfcId")
                // Actualizar el ID NFC con el valor leído en tiempo real
                viewModel._state.update {
                    it.copy(chipId = nfcId)
                }
                // Seleccionar automáticamente el tipo de chip NFC si está disponible
                if (viewModel._state.value.selectedChipType?.nombre?.uppercase() != "NFC") {
                    val tipoChipNfc = viewModel._state.value.chipTypes.firstOrNull { type -> type.nombre.uppercase() == "NFC" }
                    tipoChipNfc?.let { nfcType ->
                        viewModel._state.update {
                            it.copy(selectedChipType = nfcType)
                        }
                        Log.d("com.cysarix.socanextapp-iButton", "Tipo de chip NFC seleccionado automáticamente")
                    }
                }
            }
        }
    }
}
