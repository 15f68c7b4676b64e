/*
 * Flips a shared Boolean state on each call and can be passed directly as a click handler.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.runtime.MutableState

internal class ExpandToggle (private val isExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
    }
}
