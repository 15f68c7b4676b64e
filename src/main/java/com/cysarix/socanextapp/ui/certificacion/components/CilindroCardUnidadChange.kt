/*
 * Forwards each unidad edit unfiltered as a copy of the cylinder with only that field replaced.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroCardUnidadChange(
    private val onCilindroChange: (CilindroData) -> Unit,
    private val cilindro: CilindroData
) : (String) -> Unit {
    override fun invoke(it: String) {
        onCilindroChange(cilindro.copy(unidad = it))
    }
}
