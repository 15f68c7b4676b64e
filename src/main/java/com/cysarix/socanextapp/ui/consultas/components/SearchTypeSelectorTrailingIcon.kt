package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable

/**
 * Dropdown arrow whose direction follows isDropdownExpanded.
 */
internal fun SearchTypeSelectorTrailingIcon(
    isDropdownExpanded: Boolean,
): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(isDropdownExpanded)
}
