/*
 * Passes a cylinder's number, labelled "Número de Cilindro", to ClipboardUtils.copyToClipboard
 * when invoked, as a () -> Unit usable as any no-argument callback.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import com.cysarix.socanextapp.data.models.SimcomCilindro
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

internal class CilindroNumeroClipboardAction(
    private val context: Context,
    private val cilindro: SimcomCilindro
) : () -> Unit {
    override fun invoke() {
        val numeroCilindro = cilindro.numeroCilindro
        // A null numeroCilindro becomes plain "N/A", with no unit.
        ClipboardUtils.copyToClipboard(
            context,
            "Número de Cilindro",
            numeroCilindro ?: "N/A"
        )
    }
}
