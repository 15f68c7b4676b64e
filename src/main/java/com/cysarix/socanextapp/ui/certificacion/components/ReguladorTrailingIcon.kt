/*
 * Draws the standard exposed-dropdown arrow from the shared expanded state; reading its value
 * during composition makes the icon recompose when the menu opens or closes.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReguladorTrailingIcon(expandedDelegate: MutableState<Boolean>) {
    val isExpanded = expandedDelegate.value
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isExpanded)
}
