/*
 * Renders the observations section by wiring SeccionObservaciones to shared screen state. The text
 * comes from state.value, edits go to an ObservacionesChangeAction bound to the view model, and
 * focus changes go to an ObservacionesFocusAction built from the shared scope, focus flag and
 * scroll state. The invoke operator lets an instance be called like a composable function with an
 * AnimatedVisibilityScope argument.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.cysarix.socanextapp.ui.certificacion.components.SeccionObservaciones
import com.cysarix.socanextapp.ui.ventas.VentaChipsState
import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

import kotlinx.coroutines.CoroutineScope

internal class ObservacionesSectionContent(
    private val state: State<VentaChipsState>,
    private val viewModel: VentaChipsViewModel,
    private val coroutineScope: CoroutineScope,
    private val isObservacionesFocused: MutableState<Boolean>,
    private val scrollState: ScrollState
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reading state.value here makes this composition recompose when the state changes, and
        // both action objects are built anew on every recomposition.
        SeccionObservaciones(
            observaciones = state.value.observaciones,
            onObservacionesChange = ObservacionesChangeAction(viewModel),
            onFocusChange = ObservacionesFocusAction(
                coroutineScope = coroutineScope,
                isObservacionesFocused = isObservacionesFocused,
                scrollState = scrollState
            )
        )
    }
}
