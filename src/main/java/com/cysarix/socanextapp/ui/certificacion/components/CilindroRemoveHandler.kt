/*
 * Binds a fixed index to the remove callback and passes that index on each time this no-argument
 * action runs.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroRemoveHandler(private val onRemoveCilindro: (Int) -> Unit, private val index: Int) : () -> Unit{
    override fun invoke() {
        this.onRemoveCilindro(this.index)
    }
}
