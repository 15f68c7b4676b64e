/*
 * A callback that hides the exit dialog by setting the shared showExitDialog flag to false,
 * without drawing anything.
 */
package com.cysarix.socanextapp.navigation

import androidx.compose.runtime.MutableState

internal class HideExitDialog(
    private val showExitDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showExitDialog.value = false }
}
