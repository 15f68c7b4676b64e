/*
 * Follows the same binding pattern for saving: invoking it passes the stored index to
 * onSaveCilindro.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroSaveHandler(private val onSaveCilindro: (Int) -> Unit, private val index: Int) : () -> Unit{
    override fun invoke() {
        this.onSaveCilindro(this.index)
    }

}
