package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.util.Log

internal suspend fun MenuConsultasViewModel.onIButtonError(error: String?) {
    // A null error is ignored, so isReadingIButton and any earlier error stay as they were.
    if (error != null) {
        // Error del repositorio iButton
        searchState = searchState.copy(
            isReadingIButton = false,
            iButtonError = error
        )
        Log.e("com.cysarix.socanextapp-iButton", "Error del repositorio iButton: $error")
    }
}
