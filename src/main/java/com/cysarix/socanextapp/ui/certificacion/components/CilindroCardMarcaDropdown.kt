/*
 * Renders the brand picker inside an ExposedDropdownMenuBox: a read-only text field anchors a menu
 * listing every MarcaCilindro. The expanded MutableState drives both the trailing arrow icon and
 * the menu's visibility. Picking an item reports a copy of cilindro with the new idMarca and then
 * sets the state to false. Dismissing the menu also sets it to false.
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

import com.cysarix.socanextapp.data.models.MarcaCilindro

@OptIn(ExperimentalMaterial3Api::class)
internal class CilindroCardMarcaDropdown(
    private val marcaSeleccionada: String,
    private val expandedMarca: MutableState<Boolean>,
    private val marcasCilindros: List<MarcaCilindro>,
    private val onCilindroChange: (CilindroData) -> Unit,
    private val cilindro: CilindroData
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(exposedDropdownMenuBox: ExposedDropdownMenuBoxScope) {
        val colors = ExposedDropdownMenuDefaults.textFieldColors()
        // menuAnchor exists only inside the box scope, so it is called through the supplied
        // receiver to tie the menu's position to this field.
        val modifier = with(exposedDropdownMenuBox) {
            Modifier.menuAnchor()
        }
        // The field is read-only with an empty onValueChange, so its text changes only when the
        // caller passes a new marcaSeleccionada.
        OutlinedTextField(
            value = marcaSeleccionada,
            onValueChange = {},
            modifier = modifier,
            readOnly = true,
            label = { Text("Marca") },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expandedMarca.value)
            },
            singleLine = true,
            colors = colors
        )

        val expanded = expandedMarca.value
        val onDismissRequest = { expandedMarca.value = false }
        exposedDropdownMenuBox.ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest
        ) {
            // An empty brand list still opens the menu, but it has no items to pick.
            marcasCilindros.forEach { marca ->
                DropdownMenuItem(
                    text = { Text(marca.nombre) },
                    onClick = {
                        onCilindroChange(cilindro.copy(idMarca = marca.id))
                        expandedMarca.value = false
                    }
                )
            }
        }
    }
}
