/*
 * Full-screen confirmation after a chip is assigned. It shows a large green check, a heading, the
 * plate, the chip type and the chip ID, plus a Continuar button that calls onContinue. Content is
 * centred both ways, with 24 dp padding and 16 dp gaps. The screen is stateless and shows the
 * values exactly as passed, so an empty placa produces "Placa: " with nothing after it.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Pantalla mostrada tras una asignación exitosa, con la placa, el tipo y el ID del chip. */
@Composable
fun SuccessScreen(
    placa: String,
    nombreChip: String,
    chipId: String,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            tint = Color(0xFF4CAF50),
            modifier = Modifier.size(96.dp)
        )
        Text(
            text = "¡Chip asignado exitosamente!",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text(text = "Placa: $placa", style = MaterialTheme.typography.titleMedium)
        Text(text = "Tipo de chip: $nombreChip", style = MaterialTheme.typography.titleMedium)
        // A monospace font gives every character of the ID the same width, which makes the ID
        // easier to read character by character.
        Text(text = "ID: $chipId", style = MaterialTheme.typography.titleMedium, fontFamily = FontFamily.Monospace)
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
            Text("Continuar")
        }
    }
}
