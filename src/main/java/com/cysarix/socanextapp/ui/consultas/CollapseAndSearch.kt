package com.cysarix.socanextapp.ui.consultas

import androidx.compose.runtime.MutableState
import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

/**
 * Contrae la sección de búsqueda y lanza la búsqueda en el ViewModel.
 */
class CollapseAndSearch(
    private val viewModel: MenuConsultasViewModel,
    private val isSearchSectionExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Collapses first, so the section stays collapsed even if handleSearch throws.
        isSearchSectionExpanded.value = false
        viewModel.handleSearch()
    }
}
