package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Guarda el foco de observaciones y, al recibirlo, desplaza hasta el final del formulario. */
internal class ObservacionesFocusAction(
    private val coroutineScope: CoroutineScope,
    private val isObservacionesFocused: MutableState<Boolean>,
    private val scrollState: ScrollState
) : Function1<Boolean, Unit> {
    override fun invoke(focused: Boolean) {
        isObservacionesFocused.value = focused
        if (focused) {
            coroutineScope.launch { scrollState.animateScrollTo(scrollState.maxValue) }
        }
    }
}
