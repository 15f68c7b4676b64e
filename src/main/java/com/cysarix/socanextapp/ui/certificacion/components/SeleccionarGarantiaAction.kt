/*
 * Reports the garantía sale type by passing "garantia" to the callback, then writes a debug log.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

internal class SeleccionarGarantiaAction(
    private val onTipoVentaChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onTipoVentaChange("garantia")
        Log.d("com.cysarix.socanextapp-iButton", "Tipo de venta seleccionado: garantía")
    }
}
