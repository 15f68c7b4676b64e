/*
 * A no-argument action that flips the shared Boolean state, so true becomes false and false
 * becomes true.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class ReguladoresSectionToggleExpanded(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        state.value = !state.value
    }
}
