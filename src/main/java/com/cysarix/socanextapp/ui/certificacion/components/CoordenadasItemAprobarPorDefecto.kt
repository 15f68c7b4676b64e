/*
 * Singleton callback for a TallerCoordenada argument; calling it does nothing and returns Unit.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import com.cysarix.socanextapp.data.models.TallerCoordenada

internal object CoordenadasItemAprobarPorDefecto : Function1<TallerCoordenada, Unit> {
  override fun invoke(it: TallerCoordenada) {
  }
}
