/*
 * Wraps Material 3's exposed dropdown trailing arrow in a composable lambda whose arrow follows
 * isDropdownExpanded.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable

/**
 * The opt-in is needed because ExposedDropdownMenuDefaults is experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun SearchTypeSelectorTrailingIcon(
    isDropdownExpanded: Boolean,
): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(isDropdownExpanded)
}
