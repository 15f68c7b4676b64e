/*
 * Closes the menu by setting the shared expanded state to false; usable as a no-argument callback.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

// Cierra el menú desplegable
class ReguladorDismiss(
    private val expandedDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expandedDelegate.value = false
    }
}
