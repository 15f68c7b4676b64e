/*
 * Flips a shared MutableState flag on each call, so one object handles both expanding and
 * collapsing.
 */
package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Toggle para expandir/colapsar cilindros
 */
internal class CilindrosExpandToggle(private val isExpanded: androidx.compose.runtime.MutableState<Boolean>)  : () -> Unit{
    override fun invoke() {
        this.isExpanded.value = !this.isExpanded.value
    }
}
