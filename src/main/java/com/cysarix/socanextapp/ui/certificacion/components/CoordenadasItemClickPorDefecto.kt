/*
 * Singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal object CoordenadasItemClickPorDefecto : Function0<Unit> {
  override fun invoke() {
  }
}
