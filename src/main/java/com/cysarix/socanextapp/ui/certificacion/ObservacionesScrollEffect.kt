/*
 * Bundles the inputs for one suspending run. That run logs the keyboard, focus and visibility
 * values, then scrolls only when both MutableState flags read true at call time. The caller must
 * run it from a coroutine, since it suspends for the delay and the scroll animation. The
 * shouldShowObservaciones value is only logged.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Efecto que hace scroll automático cuando el teclado está abierto y las observaciones tienen el foco
 */
internal class ObservacionesScrollEffect(
    private val shouldShowObservaciones: Boolean,
    private val scrollState: ScrollState,
    private val isKeyboardOpen: MutableState<Boolean>,
    private val isObservacionesFocused: MutableState<Boolean>
) {
    suspend fun run() {
        Log.d("com.cysarix.socanextapp-iButton", "=== VISIBILIDAD OBSERVACIONES ===")
        Log.d("com.cysarix.socanextapp-iButton", "Teclado abierto: ${isKeyboardOpen.value}")
        Log.d("com.cysarix.socanextapp-iButton", "Observaciones enfocadas: ${isObservacionesFocused.value}")
        Log.d("com.cysarix.socanextapp-iButton", "Sección visible: $shouldShowObservaciones")

        // Both flags are read once, here, and this method does not check them again after the
        // delay.
        if (isKeyboardOpen.value && isObservacionesFocused.value) {
            Log.d("com.cysarix.socanextapp-iButton", "Haciendo scroll automático por teclado abierto (observaciones)")
            delay(400)
            // A maxValue of 1000 gives a target of 850, since toInt truncates the Float product.
            scrollState.animateScrollTo((scrollState.maxValue * 0.85f).toInt())
        }
        Log.d("com.cysarix.socanextapp-iButton", "====================================")
    }
}
