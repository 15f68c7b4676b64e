/*
 * Editable card for one cylinder, built from CilindroData and a list of cylinder brands. The card
 * keeps no copy of the data: each edit builds a new CilindroData with copy and passes it to
 * onCilindroChange. The caller must store that copy and pass it back before the change appears.
 * The only local state is the open flag of the brand menu. The save and remove buttons in the
 * header call the caller's handlers directly.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.MarcaCilindro

/**
 * Tarjeta editable de un cilindro: marca, serie, capacidad y fechas, con guardar y eliminar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CilindroCard(
    cilindro: CilindroData,
    onCilindroChange: (CilindroData) -> Unit,
    onRemoveCilindro: () -> Unit,
    onSaveCilindro: () -> Unit,
    marcasCilindros: List<MarcaCilindro>,
    modifier: Modifier = Modifier
) {
    // The open flag of the brand menu is remembered inside this card, so each card has its own
    // flag and it resets when the card leaves composition.
    val expandedMarca = remember { mutableStateOf(false) }
    // The brand name is looked up by idMarca in marcasCilindros. If no brand matches, for example
    // while the list is still empty, the field shows an empty string.
    val marcaSeleccionada = marcasCilindros.find { it.id == cilindro.idMarca }?.nombre ?: ""
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A cylinder with a null id is titled as new; otherwise the title uses its serial, so
            // serie "A123" gives "Cilindro A123".
            EquipoCardHeader(
                titulo = if (cilindro.id == null) "Nuevo cilindro" else "Cilindro ${cilindro.serie}",
                tipo = "cilindro", onSave = onSaveCilindro, onRemove = onRemoveCilindro
            )
            // The change handler is remembered with expandedMarca as its key, so the same instance
            // is reused across recompositions while that state object stays the same.
            ExposedDropdownMenuBox(
                expanded = expandedMarca.value,
                onExpandedChange = remember(expandedMarca) { CilindroCardExpandedMarcaChange(expandedMarca) }
            ) {
                // CilindroCardMarcaDropdown returns content that is invoked at once, with this
                // ExposedDropdownMenuBox scope as its argument.
                CilindroCardMarcaDropdown(marcaSeleccionada, expandedMarca, marcasCilindros, onCilindroChange, cilindro)(this)
            }
            // Serial and capacity are kept as text. Each change handler is built from
            // onCilindroChange and the cilindro of the current composition.
            OutlinedTextField(
                value = cilindro.serie,
                onValueChange = CilindroCardNumeroSerieChange(onCilindroChange, cilindro),
                label = { Text("Serie") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = cilindro.capacidad,
                onValueChange = CilindroCardCapacidadChange(onCilindroChange, cilindro),
                label = { Text("Capacidad") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Each date field copies only its own date into the cylinder. The value arrives from
            // DatePickerField as dd/MM/yyyy text.
            DatePickerField("Fecha Fabricación", cilindro.fechaFabrica, { onCilindroChange(cilindro.copy(fechaFabrica = it)) }, Modifier.fillMaxWidth())
            DatePickerField("Fecha Prueba", cilindro.fechaPrueba, { onCilindroChange(cilindro.copy(fechaPrueba = it)) }, Modifier.fillMaxWidth())
            DatePickerField("Fecha Caducidad", cilindro.fechaCaducidad, { onCilindroChange(cilindro.copy(fechaCaducidad = it)) }, Modifier.fillMaxWidth())
        }
    }
}

/** Title of an equipment card with its save and delete buttons. */
@Composable
internal fun EquipoCardHeader(titulo: String, tipo: String, onSave: () -> Unit, onRemove: () -> Unit) {
    // The title takes weight 1f, so it gives up space before the two buttons are pushed out of the
    // row. The tipo value only feeds the buttons' content descriptions.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = titulo,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = onSave) {
            Icon(Icons.Default.Save, contentDescription = "Guardar $tipo")
        }
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.Delete, contentDescription = "Eliminar $tipo")
        }
    }
}
