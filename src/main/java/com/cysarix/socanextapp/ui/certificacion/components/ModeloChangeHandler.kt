/*
 * Stores the typed modelo text in the shared edit state. Unlike MarcaChangeHandler, it leaves
 * isModified untouched.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

private class ModeloChangeHandler(
    private val editState: MutableState<VehicleEditState>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editState.value = editState.value.copy(modelo = value)
    }
}
