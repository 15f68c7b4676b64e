/*
 * Composable that shows successMessage from the screen state, and falls back to a fixed Spanish
 * completion text when it is null.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SuccessMessageText(
    private val state: State<VehiculosEquipoState>
) {
    @Composable
    operator fun invoke() {
        Text(text = state.value.successMessage ?: "Operación completada correctamente")
    }
}
