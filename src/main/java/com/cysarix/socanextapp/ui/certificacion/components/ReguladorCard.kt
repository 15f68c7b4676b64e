/*
 * Renders an editable card for one regulator, with data flowing one way. The card reads a
 * ReguladorData, and each edit sends a copy with one field changed to onReguladorChange, which the
 * caller must store and pass back. Dropdown expansion is the only local state. Each composition
 * looks up the brand and generation names by id in the lists passed in, and a LaunchedEffect logs
 * those lookups whenever the ids or lists change. Saving and removing are delegated to
 * EquipoCardHeader.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.Generacion
import com.cysarix.socanextapp.data.models.MarcaRegulador

/**
 * Tarjeta editable de un regulador: marca, generación, serie y fecha de instalación.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReguladorCard(
    regulador: ReguladorData,
    onReguladorChange: (ReguladorData) -> Unit,
    onRemoveRegulador: () -> Unit,
    onSaveRegulador: () -> Unit,
    marcasReguladores: List<MarcaRegulador>,
    generaciones: List<Generacion>,
    modifier: Modifier = Modifier
) {
    // These flags live only in remember, so they reset if the card leaves composition. There is
    // one flag per menu, so each dropdown opens on its own.
    val expandedMarca = remember { mutableStateOf(false) }
    val expandedGeneracion = remember { mutableStateOf(false) }
    // find returns null when the id is not in the list. For example, the default idMarca 0 with no
    // brand of id 0 leaves the brand field empty.
    val marcaSeleccionada = marcasReguladores.find { it.id == regulador.idMarca }
    val generacionSeleccionada = generaciones.find { it.id == regulador.idGen }
    // The effect runs on first composition and again only when one of these four keys changes.
    // Editing serie or fecha does not re-run it.
    LaunchedEffect(regulador.idMarca, regulador.idGen, marcasReguladores, generaciones) {
        logReguladorMarcas(marcasReguladores, regulador.idMarca, marcaSeleccionada)
        logReguladorCard(generaciones, regulador.idGen, generacionSeleccionada, regulador)
    }
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null id means the regulator has not been saved yet, so the title reads "Nuevo
            // regulador". Otherwise the title includes the current serie and updates as the user
            // types.
            EquipoCardHeader(
                titulo = if (regulador.id == null) "Nuevo regulador" else "Regulador ${regulador.serie}",
                tipo = "regulador", onSave = onSaveRegulador, onRemove = onRemoveRegulador
            )
            ExposedDropdownMenuBox(
                expanded = expandedMarca.value,
                onExpandedChange = remember(expandedMarca) { ToggleExpandedMarca(expandedMarca) }
            ) {
                MarcaDropdownField(marcaSeleccionada?.nombre ?: "", expandedMarca, marcasReguladores, regulador.idMarca, onReguladorChange, regulador)
            }
            ExposedDropdownMenuBox(
                expanded = expandedGeneracion.value,
                onExpandedChange = remember(expandedGeneracion) { ReguladorExpandToggle(expandedGeneracion) }
            ) {
                // When the generation is not found, the field shows the raw idGen number, for
                // example "1" for the default. The brand field shows empty text in the same
                // situation.
                with(
                    ReguladorCardGenerationMenu(
                        generacionSeleccionada?.nombre ?: regulador.idGen.toString(), expandedGeneracion,
                        generaciones, regulador.idGen, onReguladorChange, regulador
                    )
                ) { Content() }
            }
            OutlinedTextField(
                value = regulador.serie,
                onValueChange = { onReguladorChange(regulador.copy(serie = it)) },
                label = { Text("Serie") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The date string is stored exactly as the picker returns it. No format conversion
            // happens here.
            DatePickerField("Fecha Instalación", regulador.fecha, { onReguladorChange(regulador.copy(fecha = it)) }, Modifier.fillMaxWidth())
        }
    }
}
