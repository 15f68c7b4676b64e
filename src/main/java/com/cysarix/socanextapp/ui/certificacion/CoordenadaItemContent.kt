package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.components.CoordenadasItem

/**
 * Item content for the pending coordinates shown in a lazy list.
 */
class CoordenadaItemContent(
    private val items: List<TallerCoordenada>,
    private val viewModel: TallerCoordenadasViewModel,
    private val esDirectorCoordinador: State<Boolean>
) {
    /**
     * Draws the pending coordinate at index. Each action callback forwards the coordinate to the
     * view model.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A pending row is never highlighted, and tapping it does nothing.
        CoordenadasItem(
            items[index],
            false,
            {},
            { coordenada ->
                // Aprobar la coordenada directamente
                viewModel.aprobarCoordenada(coordenada)
            },
            { coordenada ->
                // Rechazar la coordenada sin motivo
                viewModel.rechazarCoordenada(coordenada, null)
            },
            { coordenada ->
                // Gestionar: aprobar o rechazar con motivo
                viewModel.seleccionarCoordenadaParaGestion(coordenada)
            },
            { coordenada ->
                viewModel.mostrarDialogoEditar(coordenada)
            },
            esDirectorCoordinador.value,
            false
        )
    }
}
