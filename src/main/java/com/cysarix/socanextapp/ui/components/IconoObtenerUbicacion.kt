/*
 * Draws a location icon or, while loading, a progress spinner in the same tint.
 */
package com.cysarix.socanextapp.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Ícono para obtener la ubicación GPS; mientras carga muestra un indicador de progreso
@Composable
fun IconoObtenerUbicacion(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    tintColor: Color
) {
    // Both branches are 32 dp and centered, so switching between them keeps the same size and
    // position. The Box sizes itself from its content unless the caller's modifier sets a size,
    // and nothing here handles clicks.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = tintColor)
        } else {
            Icon(
                imageVector = Icons.Filled.MyLocation,
                contentDescription = "Obtener ubicación",
                modifier = Modifier.size(32.dp),
                tint = tintColor
            )
        }
    }
}
