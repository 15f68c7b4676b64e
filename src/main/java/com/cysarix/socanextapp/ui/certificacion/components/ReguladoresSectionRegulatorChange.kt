/*
 * Turns the two-argument callback onReguladorChange into a one-argument one, with the regulator's
 * index fixed at construction.
 */
package com.cysarix.socanextapp.ui.certificacion.components

private class ReguladoresSectionRegulatorChange(
    private val onReguladorChange: (Int, ReguladorData) -> Unit,
    private val index: Int
) : (ReguladorData) -> Unit {

    override fun invoke(value: ReguladorData) {
        onReguladorChange(index, value)
    }
}
