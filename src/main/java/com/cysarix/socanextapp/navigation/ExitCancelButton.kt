/*
 * Draws the exit dialog's Cancelar button, which only sets the shared showExitDialog flag to
 * false, so the dialog closes and the app stays open.
 */
package com.cysarix.socanextapp.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExitCancelButton(
    private val showExitDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        TextButton(onClick = { showExitDialog.value = false }) { Text("Cancelar") }
    }
}
