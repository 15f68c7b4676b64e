package com.cysarix.socanextapp.ui.certificacion.components

internal class CilindroCardNumeroSerieChange(
    private val onCilindroChange: (CilindroData) -> Unit,
    private val cilindro: CilindroData
) : (String) -> Unit {
    /**
     * Reports a copy of cilindro with only serie replaced.
     */
    override fun invoke(it: String) {
        onCilindroChange(cilindro.copy(serie = it))
    }
}
