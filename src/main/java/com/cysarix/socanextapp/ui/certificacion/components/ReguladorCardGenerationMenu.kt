/*
 * Shows the chosen generation, nombreGeneracion, in a read-only outlined text field that anchors
 * an exposed dropdown menu. The menu's open or closed flag lives in a MutableState supplied by the
 * caller, and the trailing icon reads the same flag, so the field and the menu stay in step. The
 * class builds the menu items through ReguladorMenuItems, passing on the list, the current id, the
 * regulador, the change callback and the shared flag.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.cysarix.socanextapp.data.models.Generacion

@OptIn(ExperimentalMaterial3Api::class)
internal class ReguladorCardGenerationMenu(
    private val nombreGeneracion: String,
    private val expandedDelegate: MutableState<Boolean>,
    private val generaciones: List<Generacion>,
    private val generacionActualId: Int,
    private val onReguladorChange: (ReguladorData) -> Unit,
    private val regulador: ReguladorData
) {

    /**
     * This is an extension on ExposedDropdownMenuBoxScope, so it can only be called inside an
     * ExposedDropdownMenuBox, which supplies menuAnchor and ExposedDropdownMenu.
     */
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // Read-only field; the value is only changed through the dropdown menu
        OutlinedTextField(
            value = nombreGeneracion,
            onValueChange = {},
            modifier = Modifier.menuAnchor(),
            readOnly = true,
            label = { Text("Generación*") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedDelegate.value) }
        )

        // Dismissing the menu sets the shared flag to false. The lambda is remembered with
        // expandedDelegate as its key, so it is only rebuilt when a different state object is
        // passed in.
        ExposedDropdownMenu(
            expanded = expandedDelegate.value,
            onDismissRequest = remember(expandedDelegate) {
                { expandedDelegate.value = false }
            }
        ) {
            // The item list also receives expandedDelegate, so it works on the same open or closed
            // flag as this menu.
            ReguladorMenuItems(
                generaciones = generaciones,
                generacionActualId = generacionActualId,
                onReguladorChange = onReguladorChange,
                regulador = regulador,
                expandedDelegate = expandedDelegate
            )
        }
    }
}
