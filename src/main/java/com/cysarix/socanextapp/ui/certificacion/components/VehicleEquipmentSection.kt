/*
 * Lays out two collapsible cards, one for cylinders and one for regulators, each with a header
 * showing the list size, an add button and an expand toggle. The lists and every edit stay with
 * the caller: this composable only forwards the add callbacks and hands the lists, the change,
 * remove and save callbacks and the catalogs to the content composables. Only the two expanded
 * flags are held here. Cylinders get only the cylinder brands, while regulators also get the
 * generations.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.Generacion
import com.cysarix.socanextapp.data.models.MarcaCilindro
import com.cysarix.socanextapp.data.models.MarcaRegulador

/**
 * Acordeones de cilindros y reguladores del vehículo; los callbacks reciben la posición en la lista.
 */
@Composable
fun VehicleEquipmentSection(
    cilindros: List<CilindroData>,
    reguladores: List<ReguladorData>,
    onAddCilindro: () -> Unit,
    onCilindroChange: (Int, CilindroData) -> Unit,
    onRemoveCilindro: (Int) -> Unit,
    onSaveCilindro: (Int) -> Unit,
    onAddRegulador: () -> Unit,
    onReguladorChange: (Int, ReguladorData) -> Unit,
    onRemoveRegulador: (Int) -> Unit,
    onSaveRegulador: (Int) -> Unit,
    marcasCilindros: List<MarcaCilindro>,
    marcasReguladores: List<MarcaRegulador>,
    generaciones: List<Generacion>
) {
    // Both flags start true and are held with remember, so each card opens expanded and returns to
    // expanded whenever this section leaves composition and comes back.
    val cilindrosExpanded = remember { mutableStateOf(true) }
    val reguladoresExpanded = remember { mutableStateOf(true) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count is read from the list on each recomposition, so a list of three
                    // cylinders shows "Cilindros (3)". weight(1f) takes the spare width and pushes
                    // the two buttons to the end of the row.
                    Text("Cilindros (${cilindros.size})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = onAddCilindro) { Icon(Icons.Default.Add, contentDescription = "Agregar cilindro") }
                    // Keyed on the remembered state object, which stays the same across
                    // recompositions, so the click handler is built once and not on every
                    // recomposition.
                    IconButton(onClick = remember(cilindrosExpanded) { CilindrosExpandToggle(cilindrosExpanded) }) {
                        CilindrosExpandIcon(cilindrosExpanded)
                    }
                }
                // When the flag turns false the list animates out, and its content leaves
                // composition once the exit finishes.
                AnimatedVisibility(visible = cilindrosExpanded.value) {
                    CilindrosContent(cilindros, onCilindroChange, onRemoveCilindro, onSaveCilindro, marcasCilindros)
                }
            }
        }
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Reguladores (${reguladores.size})", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = onAddRegulador) { Icon(Icons.Default.Add, contentDescription = "Agregar regulador") }
                    IconButton(onClick = remember(reguladoresExpanded) { ReguladoresSectionToggleExpanded(reguladoresExpanded) }) {
                        ReguladoresSectionExpandIcon(reguladoresExpanded).Content()
                    }
                }
                AnimatedVisibility(visible = reguladoresExpanded.value) {
                    ReguladoresListContent(reguladores, onReguladorChange, onRemoveRegulador, onSaveRegulador, marcasReguladores, generaciones)
                }
            }
        }
    }
}
