/*
 * String callback that uppercases each input before passing it to
 * viewModel.updatePlacaConfirmacion, so "abc123" becomes "ABC123".
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class PlacaConfirmacionAction(private val viewModel: VentaChipsViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) { viewModel.updatePlacaConfirmacion(it.uppercase()) }
}
