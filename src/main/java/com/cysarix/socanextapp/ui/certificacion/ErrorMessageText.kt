/*
 * Composable that shows errorMessage from the screen state, or an empty string when no error is
 * set.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ErrorMessageText(
    private val state: State<VehiculosEquipoState>
) {
    @Composable
    operator fun invoke() {
        Text(text = state.value.errorMessage ?: "")
    }
}
