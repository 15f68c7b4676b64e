/*
 * Wraps a per-cylinder change callback with a fixed list index, so each card reports edits
 * together with its own position.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroChangeHandler(private val onCilindroChange: (Int, CilindroData) -> Unit, private val index: Int) : (CilindroData) -> Unit{
    override fun invoke(newCilindro: CilindroData) {
        this.onCilindroChange(this.index, newCilindro)
    }
}
