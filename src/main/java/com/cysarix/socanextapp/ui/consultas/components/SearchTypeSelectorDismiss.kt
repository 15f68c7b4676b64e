/*
 * Closes the search type dropdown by passing false to its expansion callback.
 */
package com.cysarix.socanextapp.ui.consultas.components

internal class SearchTypeSelectorDismiss(
    private val onDropdownExpandedChange: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDropdownExpandedChange(false)
    }
}
