/*
 * One shared no-op callback: it receives a TallerCoordenada and leaves everything unchanged.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import com.cysarix.socanextapp.data.models.TallerCoordenada

internal object CoordenadasAprobadasRechazarPorDefecto : Function1<TallerCoordenada, Unit> {
  override fun invoke(it: TallerCoordenada) {
  }
}
