/*
 * Fills a lazy list with a workshop's coordinates from the UI state, grouped in the order
 * approved, pending, rejected. Each non-empty group adds a title item, then one item per
 * coordinate, drawn by a per-row content object given the group's list and the index. When all
 * three groups are empty, one message item is added instead.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import com.cysarix.socanextapp.data.models.TallerCoordenada

internal class GestionarCoordenadasLazyContent(
    private val uiState: State<TallerCoordenadasUiState>,
    private val viewModel: TallerCoordenadasViewModel,
    private val onCoordenadasSeleccionadas: Function1<TallerCoordenada, Unit>,
    private val esDirectorCoordinador: State<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val lazyColumn: LazyListScope = scope
        val estado = uiState
        // The flag is reused for each group, and a group with no coordinates adds no items at all,
        // not even its title.
        var hayCoordenadas: Boolean = estado.value.coordenadasAprobadas.isNotEmpty()
        if (hayCoordenadas) {
            lazyColumn.item(content = { SeccionTitulo("Coordenadas aprobadas") })
            val coordenadas: List<TallerCoordenada> = estado.value.coordenadasAprobadas
            // With key set to null, each row is identified by its position, so remembered row
            // state follows the index rather than the coordinate when a list changes.
            lazyColumn.items(count = coordenadas.size, key = null, contentType = CoordenadasAprobadasContentType(NullContentTypeAprobadas.INSTANCE, coordenadas), itemContent = { index -> CoordenadaAprobadaItemContent(coordenadas, estado, viewModel, onCoordenadasSeleccionadas, esDirectorCoordinador).invoke(this, index, currentComposer, 0) })
        }
        hayCoordenadas = estado.value.coordenadasPendientes.isNotEmpty()
        if (hayCoordenadas) {
            lazyColumn.item(content = { SeccionTitulo("Coordenadas pendientes") })
            val coordenadas: List<TallerCoordenada> = estado.value.coordenadasPendientes
            // The content type is looked up per index through the wrapper, and
            // NullContentTypePendientes makes it null for every pending row.
            lazyColumn.items(count = coordenadas.size, key = null, contentType = ItemContentTypeWrapper(NullContentTypePendientes, coordenadas), itemContent = { index -> CoordenadaItemContent(coordenadas, viewModel, esDirectorCoordinador)(this, index) })
        }
        hayCoordenadas = estado.value.coordenadasRechazadas.isNotEmpty()
        if (hayCoordenadas) {
            lazyColumn.item(content = { SeccionTitulo("Coordenadas rechazadas") })
            val coordenadas: List<TallerCoordenada> = estado.value.coordenadasRechazadas
            lazyColumn.items(count = coordenadas.size, key = null, contentType = CoordenadasRechazadasContentType(NullContentTypeRechazadas, coordenadas), itemContent = { index -> CoordenadaRechazadaItemContent(coordenadas, viewModel, esDirectorCoordinador).invoke(this, index, currentComposer, 0) })
        }
        // This check runs after the groups, so the message is added only when no title was added.
        if (estado.value.coordenadasAprobadas.isEmpty() && estado.value.coordenadasPendientes.isEmpty() && estado.value.coordenadasRechazadas.isEmpty()) {
            lazyColumn.item(content = { Text("Este taller no tiene coordenadas registradas") })
        }
    }
}

@Composable
private fun SeccionTitulo(titulo: String) {
    Text(titulo, style = MaterialTheme.typography.titleSmall)
}
