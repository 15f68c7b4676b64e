/*
 * Reports the Certificado choice by passing 0 to the callback, then writes a debug log line.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

internal class SeleccionarCertificadoAction(
    private val onVehiculoExternoChange: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onVehiculoExternoChange(0)
        Log.d("com.cysarix.socanextapp-iButton", "Certificación CCC seleccionada: Certificado")
    }
}
