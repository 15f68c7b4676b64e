package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

/**
 * Muestra el diálogo con los detalles técnicos del error de ubicación.
 */
internal class ErrorDetalleToggle(
    private val mostrarErrorDetallado: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        mostrarErrorDetallado.value = true
    }
}
