/*
 * Zero-argument callback holding one TallerCoordenada; each invoke writes a debug log with its id,
 * then hands it to onEditar.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

import com.cysarix.socanextapp.data.models.TallerCoordenada

internal class CoordenadasItemEditarClick(
  private val coordenada: TallerCoordenada,
  private val onEditar: (TallerCoordenada) -> Unit,
) : Function0<Unit> {
  override fun invoke() {
    Log.d("coordenadas", "Botón Editar clickeado para coordenada ID: ${coordenada.id}")
    onEditar(coordenada)
  }
}
