/*
 * Reports the No certificado choice by passing 1 to the callback, then writes a debug log line.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

internal class SeleccionarNoCertificadoAction(
    private val onVehiculoExternoChange: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onVehiculoExternoChange(1)
        Log.d("com.cysarix.socanextapp-iButton", "Certificación CCC seleccionada: No certificado")
    }
}
