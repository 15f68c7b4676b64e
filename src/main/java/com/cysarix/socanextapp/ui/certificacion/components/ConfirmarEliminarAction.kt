/*
 * Confirms a deletion by clearing the shared flag first, which hides the confirmation, and then
 * running the caller's delete callback.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class ConfirmarEliminarAction(
    private val onEliminar: () -> Unit,
    private val mostrarConfirmacionEliminar: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        mostrarConfirmacionEliminar.value = false
        onEliminar()
    }
}
