package com.cysarix.socanextapp.ui.consultas

import androidx.compose.runtime.MutableState

/**
 * Alterna entre expandir y contraer la sección de búsqueda.
 */
class ToggleSearchSectionAction(private val isSearchSectionExpanded: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        // Two calls in a row restore the original expanded state.
        isSearchSectionExpanded.value = !isSearchSectionExpanded.value
    }
}
