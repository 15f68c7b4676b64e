/*
 * Adapts the menu's expand and collapse requests into writes to a Compose MutableState, which
 * triggers recomposition.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class CilindroCardExpandedMarcaChange(
    private val expandedMarca: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        expandedMarca.value = expanded
    }
}
