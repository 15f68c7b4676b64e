package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.util.Log

import com.cysarix.socanextapp.NfcState

/**
 * Availability flags are copied on every emission, even when no tag was read.
 */
internal suspend fun MenuConsultasViewModel.onNfcStateChanged(state: NfcState) {
    // Actualizar SearchState con el estado NFC
    searchState = searchState.copy(
        isNfcAvailable = state.isNfcAvailable,
        isNfcEnabled = state.isNfcEnabled,
        isReadingNfc = state.isReading
    )
    // Procesar tag leído solo cuando hay nueva lectura
    if (state.lastReadId != null && state.lastReadTime > 0) {
        // Nothing is compared with the previous read, so re-emitting the same ID searches again.
        // Unlike the iButton path, no reading flag or error is reset here.
        val nfcId = state.lastReadId
        Log.d("com.cysarix.socanextapp-iButton", "NFC detectado - ID: $nfcId")
        // Actualizar SearchState con el ID NFC
        searchState = searchState.copy(
            selectedSearchType = "NFC",
            searchText = nfcId
        )
        // Auto-búsqueda tras lectura exitosa
        buscarChip(nfcId)
    }
}
