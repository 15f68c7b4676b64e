/*
 * String callback that passes each received value unchanged to viewModel.updateIdChip and keeps no
 * state.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel

internal class IdChipAction(private val viewModel: VentaChipsViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) {
        viewModel.updateIdChip(it)
    }
}
