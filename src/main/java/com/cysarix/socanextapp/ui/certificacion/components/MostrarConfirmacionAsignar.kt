/*
 * Wraps a Compose boolean state as a no-argument callback; each call sets it to true, never back
 * to false.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class MostrarConfirmacionAsignar(private val mostrarConfirmacionAsignar: MutableState<Boolean>) :
  Function0<Unit> {
  override fun invoke() {
    mostrarConfirmacionAsignar.value = true
  }
}
