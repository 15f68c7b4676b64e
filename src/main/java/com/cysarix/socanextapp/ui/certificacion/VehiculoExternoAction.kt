/*
 * Int callback that forwards each received value unchanged to viewModel.updateVehiculoExterno and
 * keeps no state.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class VehiculoExternoAction(private val viewModel: VentaChipsViewModel) : Function1<Int, Unit> {
    override fun invoke(it: Int) { viewModel.updateVehiculoExterno(it) }
}
