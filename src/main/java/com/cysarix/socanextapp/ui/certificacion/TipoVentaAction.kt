/*
 * String callback that forwards each value unchanged to viewModel.updateTipoVenta and keeps no
 * state of its own.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class TipoVentaAction(private val viewModel: VentaChipsViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) { viewModel.updateTipoVenta(it) }
}
