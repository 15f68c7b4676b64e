/*
 * Reports the venta sale type by passing "venta" to the callback, then writes a debug log line.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

internal class SeleccionarVentaAction(
    private val onTipoVentaChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onTipoVentaChange("venta")
        Log.d("com.cysarix.socanextapp-iButton", "Tipo de venta seleccionado: venta")
    }
}
