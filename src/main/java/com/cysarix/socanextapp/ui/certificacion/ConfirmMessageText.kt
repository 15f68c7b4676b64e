/*
 * Composable that shows confirmMessage from the screen state, and recomposes when it changes
 * because it reads state.value.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ConfirmMessageText(
    private val state: State<VehiculosEquipoState>
) {
    @Composable
    operator fun invoke() {
        Text(text = state.value.confirmMessage)
    }
}
