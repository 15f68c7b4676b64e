/*
 * Forwards cilindrada edits as a cylinder copy, but only when the text is empty or all digits.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroCardCilindradaChange(
    private val onCilindroChange: (CilindroData) -> Unit,
    private val cilindro: CilindroData
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Only digits are accepted
        if (newValue.isEmpty() || newValue.all { it.isDigit() }) {
            onCilindroChange(cilindro.copy(cilindrada = newValue))
        }
    }
}
