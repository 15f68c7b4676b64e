/*
 * Draws the content of the chip-assignment button inside a row: a place icon, an 8 dp gap, then a
 * label naming the selected coordinate.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.CoordenadasUiState

/**
 * Función especializada para el título del botón de asignar chip.
 */
@Composable
fun RowScope.MenuCertificacionAsignarChipTitulo(
    uiState: State<CoordenadasUiState>
) {
    // A null contentDescription leaves the icon undescribed for accessibility services, so the
    // text label carries the meaning.
    Icon(
        Icons.Default.Place,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    // Reading uiState.value here makes the label recompose when the selection changes; with no
    // coordinate selected it reads "Asignar Chip - Coordenada seleccionada".
    Text("Asignar Chip - ${uiState.value.coordenadaSeleccionada?.alias ?: "Coordenada seleccionada"}")
}
