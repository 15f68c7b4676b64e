package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

// Alterna el estado expandido del menú, ignorando el valor recibido
class ReguladorExpandToggle(
    private val expandedDelegate: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * Ignores newExpanded and flips the stored value, so two calls cancel out.
     */
    override fun invoke(newExpanded: Boolean) {
        expandedDelegate.value = !expandedDelegate.value
    }
}
