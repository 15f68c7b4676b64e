package com.cysarix.socanextapp.ui.certificacion.components

// Cambios de texto ignorados: el campo es de solo lectura
object ReguladorIgnoreText : (String) -> Unit {
    /**
     * Discards every edit, leaving the shown text under the caller's control.
     */
    override fun invoke(it: String) { /* Read-only */ }
}
