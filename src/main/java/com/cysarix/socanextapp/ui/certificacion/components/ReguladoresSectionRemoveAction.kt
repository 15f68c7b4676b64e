/*
 * A no-argument action that calls onRemoveRegulador with the index it was built with.
 */
package com.cysarix.socanextapp.ui.certificacion.components

private class ReguladoresSectionRemoveAction(
    private val onRemoveRegulador: (Int) -> Unit,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        onRemoveRegulador(index)
    }
}
