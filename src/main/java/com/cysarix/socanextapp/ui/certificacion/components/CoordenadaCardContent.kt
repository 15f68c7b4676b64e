/*
 * Text block showing one coordinate's name, workshop, position and allowed radius, colored to sit
 * on a primaryContainer background.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.TallerCoordenada

// Contenido de la tarjeta con los datos de la coordenada a validar
@Composable
internal fun CoordenadaCardContent(coordenada: TallerCoordenada) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The title falls back from alias to workshop name to the id. For example, a null alias
        // with nombreTaller "Norte" shows "Norte", and both null with id 7 shows "Coordenada 7".
        // When the workshop name serves as title, it also appears again on the line below.
        Text(
            text = coordenada.alias ?: coordenada.nombreTaller ?: "Coordenada ${coordenada.id}",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        coordenada.nombreTaller?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
        Text(
            text = "Lat: ${coordenada.latitud}, Lon: ${coordenada.longitud}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        // A null radius is displayed as 100 metres; this affects only the text, not the
        // coordinate's value.
        Text(
            text = "Radio permitido: ${coordenada.radioPermitido ?: 100} metros",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}
