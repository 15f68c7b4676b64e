/*
 * Reports a modelo edit by calling onReguladorChange with a copy of regulador whose only change is
 * modelo.
 */
package com.cysarix.socanextapp.ui.certificacion.components

private class ReguladorCardModeloChange(
    private val onReguladorChange: (ReguladorData) -> Unit,
    private val regulador: ReguladorData
) : (String) -> Unit {

    override fun invoke(value: String) {
        onReguladorChange(regulador.copy(modelo = value))
    }
}
