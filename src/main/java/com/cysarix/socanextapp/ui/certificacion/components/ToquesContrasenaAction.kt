package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

/**
 * Cuenta los toques sobre el ícono de distancia fuera del rango; al décimo abre el diálogo de
 * contraseña y reinicia el contador.
 */
internal class ToquesContraseñaAction(
    private val dentroDelRango: Boolean,
    private val contadorToques: MutableState<Int>,
    private val mostrarDialogoContraseña: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (dentroDelRango) return
        contadorToques.value++
        if (contadorToques.value >= 10) {
            contadorToques.value = 0
            mostrarDialogoContraseña.value = true
        }
    }
}
