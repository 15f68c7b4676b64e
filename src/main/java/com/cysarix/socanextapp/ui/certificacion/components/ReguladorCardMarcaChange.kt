/*
 * Reports a marca edit by calling onReguladorChange with a copy of regulador whose only change is
 * marca.
 */
package com.cysarix.socanextapp.ui.certificacion.components

private class ReguladorCardMarcaChange(
    private val onReguladorChange: (ReguladorData) -> Unit,
    private val regulador: ReguladorData
) : (String) -> Unit {

    override fun invoke(value: String) {
        onReguladorChange(regulador.copy(marca = value))
    }
}
