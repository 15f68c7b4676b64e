package com.cysarix.socanextapp.ui.consultas

import androidx.compose.runtime.MutableState

/**
 * Fija si la sección de búsqueda está expandida.
 */
class SearchSectionExpandedSetter(private val isSearchSectionExpanded: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Sets the given value directly, whatever the current state is.
        isSearchSectionExpanded.value = value
    }
}
