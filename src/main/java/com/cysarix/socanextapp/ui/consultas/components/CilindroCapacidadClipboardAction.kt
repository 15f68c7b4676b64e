/*
 * Passes a cylinder's capacity, labelled "Capacidad", to ClipboardUtils.copyToClipboard when
 * invoked, as a () -> Unit usable as any no-argument callback.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import com.cysarix.socanextapp.data.models.SimcomCilindro
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

internal class CilindroCapacidadClipboardAction(
    private val context: Context,
    private val cilindro: SimcomCilindro
) : () -> Unit {
    override fun invoke() {
        val capacidad = cilindro.capacidad
        // The unit is appended even when capacidad is null, giving "N/A L".
        ClipboardUtils.copyToClipboard(
            context,
            "Capacidad",
            "${capacidad ?: "N/A"} L"
        )
    }
}
