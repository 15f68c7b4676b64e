/*
 * Draws the exit dialog's Salir button, which clears the shared showExitDialog flag and then
 * finishes the host Activity; when the context is not an Activity, it only closes the dialog.
 */
package com.cysarix.socanextapp.navigation

import android.app.Activity
import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExitConfirmButton(
    private val context: Context,
    private val showExitDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        TextButton(onClick = {
            showExitDialog.value = false
            (context as? Activity)?.finish()
        }) { Text("Salir") }
    }
}
