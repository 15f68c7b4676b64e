/*
 * Zero-argument callback that calls viewModel.registrarVenta on each invocation, using the
 * tallerId fixed at construction.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class RegistrarVentaAction(
    private val viewModel: VentaChipsViewModel,
    private val tallerId: Int
) : Function0<Unit> {
    override fun invoke() { viewModel.registrarVenta(tallerId) }
}
