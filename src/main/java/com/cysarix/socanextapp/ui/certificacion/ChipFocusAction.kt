/*
 * Serves as a chip field's focus-change callback: it stores each new focus flag in the shared
 * MutableState and, only when focus is gained, launches a coroutine in the supplied scope that
 * waits and then animates the shared ScrollState to its midpoint.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ChipFocusAction(
    private val coroutineScope: CoroutineScope,
    private val isChipFocused: MutableState<Boolean>,
    private val scrollState: ScrollState
) : Function1<Boolean, Unit> {
    override fun invoke(focused: Boolean) {
        Log.d("com.cysarix.socanextapp-iButton", "=== CAMBIO ENFOQUE CHIP ===")
        // This is logged before the assignment below, so it shows the previous value.
        Log.d("com.cysarix.socanextapp-iButton", "Enfoque anterior: ${isChipFocused.value}")
        Log.d("com.cysarix.socanextapp-iButton", "Enfoque actual: $focused")
        isChipFocused.value = focused
        if (focused) {
            Log.d("com.cysarix.socanextapp-iButton", "Iniciando scroll automático hacia chip")
            coroutineScope.launch {
                delay(300)
                // A maxValue of 1200 gives a target of 600, since toInt truncates the Float
                // product.
                scrollState.animateScrollTo((scrollState.maxValue * 0.5f).toInt())
            }
        }
        Log.d("com.cysarix.socanextapp-iButton", "====================================")
    }
}
