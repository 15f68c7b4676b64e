/*
 * Read-only dropdown for picking a chip type, with a refresh button beside it. The caller owns the
 * open state through expanded and onExpandedChange. Choosing an item first reports the type
 * through onChipTypeSelected and then asks to close the menu. The refresh button calls
 * onRefreshClick; while isLoading is true it is disabled and shows a spinner. Each type's icon
 * comes from getChipTypeIcon, looked up by the type's name.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.ChipType

/**
 * Desplegable de tipos de chip con botón para recargarlos desde la API. El estado de apertura lo
 * lleva el llamador.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChipTypeSelector(
    chipTypes: List<ChipType>,
    selectedChipType: ChipType?,
    expanded: Boolean,
    isLoading: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onChipTypeSelected: (ChipType) -> Unit,
    onRefreshClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The dropdown takes weight 1f, so the refresh button keeps its natural size at the end of the
    // row.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = onExpandedChange,
            modifier = Modifier.weight(1f)
        ) {
            // The field is readOnly with an empty onValueChange, so its text changes only when
            // selectedChipType changes. With no selection it shows an empty string and no leading
            // icon, because leadingIcon becomes null. The arrow is turned 180 degrees by rotateIf
            // while the menu is open.
            OutlinedTextField(
                value = selectedChipType?.nombre ?: "",
                onValueChange = {},
                readOnly = true,
                label = { Text("Tipo de chip") },
                leadingIcon = selectedChipType?.let { { Icon(getChipTypeIcon(it.nombre), contentDescription = null) } },
                trailingIcon = {
                    Icon(
                        Icons.Default.ArrowDropDown,
                        contentDescription = null,
                        modifier = Modifier.rotateIf(expanded, 180f)
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            )
            // Dismissing the menu without picking an item only asks to close it; the current
            // selection stays unchanged.
            ExposedDropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
                // Items appear in the order of chipTypes; an empty list opens an empty menu.
                chipTypes.forEach { chipType ->
                    DropdownMenuItem(
                        text = { Text(chipType.nombre) },
                        leadingIcon = { Icon(getChipTypeIcon(chipType.nombre), contentDescription = null) },
                        onClick = {
                            onChipTypeSelected(chipType)
                            onExpandedChange(false)
                        }
                    )
                }
            }
        }
        // Refresh is disabled during loading, so no second reload can start from this button until
        // isLoading is false. The dropdown itself stays usable meanwhile.
        IconButton(onClick = onRefreshClick, enabled = !isLoading) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
            } else {
                Icon(Icons.Default.Refresh, contentDescription = "Recargar tipos de chip")
            }
        }
    }
}
