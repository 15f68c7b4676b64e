/*
 * Singleton Function1 over TallerCoordenada whose invoke body is empty and returns Unit.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import com.cysarix.socanextapp.data.models.TallerCoordenada

internal object CoordenadasAprobadasGestionarPorDefecto : Function1<TallerCoordenada, Unit> {
  override fun invoke(it: TallerCoordenada) {
  }
}
