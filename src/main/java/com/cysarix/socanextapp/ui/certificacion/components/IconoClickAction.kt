/*
 * Wraps a lambda as a named callback class; invoke forwards straight to onIconoClick.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class IconoClickAction(
    private val onIconoClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onIconoClick()
    }
}
