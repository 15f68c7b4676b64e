/*
 * Closes the delete confirmation by setting the shared flag to false, without deleting anything.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class CancelarEliminarAction(
    private val mostrarConfirmacionEliminar: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        mostrarConfirmacionEliminar.value = false
    }
}
