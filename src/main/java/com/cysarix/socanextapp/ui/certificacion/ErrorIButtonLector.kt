/*
 * Reports an iButton reader error to the view model's state. A non-null message stops the reading
 * flag, sets a prefixed errorMessage and is logged; for example "timeout" becomes "Error al leer
 * iButton: timeout".
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import kotlinx.coroutines.flow.update

class ErrorIButtonLector(private val viewModel: AsignarChipViewModel) {
    suspend operator fun invoke(mensajeError: String?) {
        // A null message is ignored, which leaves isReadingIButton and errorMessage untouched.
        mensajeError?.let { error ->
            viewModel._state.update {
                it.copy(
                    isReadingIButton = false,
                    errorMessage = "Error al leer iButton: $error"
                )
            }
            Log.e("com.cysarix.socanextapp-iButton", "Error del repositorio iButton: $error")
        }
    }
}
