/*
 * Zero-argument callback that forwards each invocation to viewModel.leerIButtonId and keeps no
 * state of its own.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class LeerIButtonAction(private val viewModel: VentaChipsViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.leerIButtonId()
    }
}
