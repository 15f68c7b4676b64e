/*
 * Provides a text change handler that ignores every value it receives.
 */
package com.cysarix.socanextapp.ui.consultas.components

internal object SearchTypeSelectorOnChange : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
