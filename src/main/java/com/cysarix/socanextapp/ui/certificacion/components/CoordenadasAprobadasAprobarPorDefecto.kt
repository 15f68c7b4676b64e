/*
 * Singleton one-argument callback that accepts a TallerCoordenada, ignores it and does nothing.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import com.cysarix.socanextapp.data.models.TallerCoordenada

internal object CoordenadasAprobadasAprobarPorDefecto : Function1<TallerCoordenada, Unit> {
  override fun invoke(it: TallerCoordenada) {
  }
}
