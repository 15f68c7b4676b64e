/*
 * Passes each observaciones text change unchanged to VentaChipsViewModel.updateObservaciones.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class ObservacionesChangeAction(private val viewModel: VentaChipsViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) { viewModel.updateObservaciones(it) }
}
