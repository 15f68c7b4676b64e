/*
 * Wraps the dropdown's open flag as a Boolean callback that flips the flag on each call.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class ToggleExpandedMarca(
    private val expandedMarca: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        expandedMarca.value = !expandedMarca.value
    }
}
