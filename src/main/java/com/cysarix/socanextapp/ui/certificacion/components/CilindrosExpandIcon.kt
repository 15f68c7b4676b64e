/*
 * Draws a primary-tinted chevron from a shared MutableState flag, showing ExpandLess while
 * expanded and ExpandMore while collapsed, with a matching content description. Reading the flag's
 * value during composition makes the icon recompose whenever the flag changes.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icono de expansión
 */
@Composable
internal fun CilindrosExpandIcon(isExpanded: androidx.compose.runtime.MutableState<Boolean>) {
    Icon(
        imageVector = if (isExpanded.value) {
            Icons.Default.ExpandLess
        } else {
            Icons.Default.ExpandMore
        },
        contentDescription = if (isExpanded.value) "Colapsar" else "Expandir",
        tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
    )
}
