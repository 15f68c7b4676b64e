/*
 * Passes a regulator's number, labelled "Número de Regulador", to ClipboardUtils.copyToClipboard
 * when invoked, as a () -> Unit usable as any no-argument callback.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import com.cysarix.socanextapp.data.models.SimcomRegulador
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

internal class ReguladorNumeroClipboardAction(
    private val context: Context,
    private val regulador: SimcomRegulador
) : () -> Unit {
    override fun invoke() {
        val numeroRegulador = regulador.numeroRegulador
        // A null numeroRegulador becomes plain "N/A".
        ClipboardUtils.copyToClipboard(
            context,
            "Número de Regulador",
            numeroRegulador ?: "N/A"
        )
    }
}
