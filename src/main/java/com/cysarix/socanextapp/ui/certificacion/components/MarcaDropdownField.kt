/*
 * Draws the brand picker inside an exposed dropdown box: a read-only text field anchors a menu
 * that lists every brand, and the brand whose id equals the current id is shown in bold. The
 * open/closed state lives in the caller's MutableState, which the field's icon reads and which
 * both dismissal and selection set to false. A pick reports a new regulador to the caller instead
 * of changing anything here.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.cysarix.socanextapp.data.models.MarcaRegulador

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.MarcaDropdownField(
    marcaNombre: String,
    expandedMarca: MutableState<Boolean>,
    marcasReguladores: List<MarcaRegulador>,
    marcaActualId: Int,
    onReguladorChange: (ReguladorData) -> Unit,
    regulador: ReguladorData,
) {
    // Typing is ignored because onValueChange is empty and the field is readOnly, so the shown
    // name changes only when the caller passes a new marcaNombre after onReguladorChange.
    OutlinedTextField(
        value = marcaNombre,
        onValueChange = {},
        modifier = Modifier.menuAnchor(),
        readOnly = true,
        label = { Text("Marca") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedMarca.value) },
    )
    ExposedDropdownMenu(
        expanded = expandedMarca.value,
        onDismissRequest = { expandedMarca.value = false },
    ) {
        // An empty list gives an open menu with no items.
        marcasReguladores.forEach { marca ->
            val isSelected = marca.id == marcaActualId
            // On click, the copy changes only idMarca and keeps every other regulador field, then
            // the menu closes.
            DropdownMenuItem(
                text = {
                    Text(
                        marca.nombre,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                },
                onClick = {
                    onReguladorChange(regulador.copy(idMarca = marca.id))
                    expandedMarca.value = false
                },
            )
        }
    }
}
