/*
 * Fills the search with the first detected iButton's ROM ID and searches for it at once.
 */
package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.util.Log

internal suspend fun MenuConsultasViewModel.onIButtonReadSuccess(buttons: List<Pair<ByteArray, String>>) {
    // An empty list changes nothing and leaves isReadingIButton as it was. Any further pairs, and
    // the string in each pair, are ignored.
    if (buttons.isNotEmpty()) {
        val (romId, _) = buttons[0]
        
        val hex = getFormattedRomId(romId)
        Log.d("com.cysarix.socanextapp-iButton", "iButton detectado - ID ROM: $hex")

        // Actualizar SearchState con el hex del ROM
        searchState = searchState.copy(
            selectedSearchType = "IDROM",
            searchText = hex,
            isReadingIButton = false,
            iButtonError = null
        )
        // Auto-búsqueda tras lectura exitosa
        buscarChip(hex)
    }
}
