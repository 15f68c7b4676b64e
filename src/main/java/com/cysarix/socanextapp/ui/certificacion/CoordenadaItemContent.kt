package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.components.CoordenadasItem

/**
 * Item content for the pending coordinates shown in a lazy list.
 */
class CoordenadaItemContent(
    private val items: List<TallerCoordenada>,
    private val viewModel: TallerCoordenadasViewModel,
    private val esDirectorCoordinador: State<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Draws the pending coordinate at index. Each action callback forwards the coordinate id to
     * the view model.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Where the caller gave no change info for scope or index, ask the composer and record
        // changed or unchanged in the dirty bits.
        if (changed and 0b1110 == 0) dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        if (changed and 0b01110000 == 0) dirty = dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
        // Skip only when the bits say scope and index are unchanged and the composer allows
        // skipping. Otherwise the item is redrawn.
        if (dirty and 0b1011011011 != 0b10010010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            // Both boolean flags around the role are fixed to false here, and the first callback
            // does nothing for pending items.
            CoordenadasItem(
                items[index],
                false,
                {},
                { coordenadaId ->
                    // Rechazar la coordenada sin motivo
                    viewModel.rechazarCoordenada(coordenadaId, null)
                },
                { coordenadaId ->
                    // Aprobar la coordenada directamente
                    viewModel.aprobarCoordenada(coordenadaId)
                },
                { coordenadaId ->
                    // Reactivar la coordenada
                    viewModel.reactivarCoordenada(coordenadaId)
                },
                { coordenadaId ->
                    // Devolver coordenada a pendiente
                    viewModel.devolverAPendiente(coordenadaId)
                },
                esDirectorCoordinador.value,
                false
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
