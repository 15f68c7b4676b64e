/*
 * Renders a Compose card for one vehicle lookup result held in a SimcomData. The result shows a
 * header with plate, source and query time, then a status panel whose colors and icon depend on
 * words in the status text. When the data holds vehicle records, a two-column grid follows with
 * the first record's fields. SimcomVehiculoCard replaces nullable fields with defaults before
 * passing them on, so the private sections only take non-null values. Each grid tile copies its
 * value to the clipboard through ClipboardUtils when tapped.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysarix.socanextapp.data.models.SimcomData
import com.cysarix.socanextapp.data.models.SimcomVehiculo
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

/**
 * Entry point for the whole result; the caller's modifier is kept and fillMaxWidth is appended, so
 * a width set by the caller can still constrain the card.
 */
@Composable
fun SimcomVehiculoCard(
    simcomData: SimcomData,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Missing values become empty strings or 0.0, so a result with no time still renders
            // as "0.0s" rather than failing.
            SimcomHeaderSection(simcomData.placa ?: "", simcomData.fuenteDatos ?: "", simcomData.tiempoConsulta ?: 0.0)

            // An empty status matches neither keyword and falls through to the neutral theme
            // colors and Info icon.
            SimcomEstadoSection(simcomData.estado ?: "")

            val datosVehiculo = simcomData.datosVehiculo
            // Only the first record is displayed; a null or empty list drops the whole section,
            // with no placeholder shown.
            if (!datosVehiculo.isNullOrEmpty()) {
                SimcomDatosVehiculoSection(datosVehiculo.first())
            }

        }
    }
}

@Composable
private fun SimcomHeaderSection(placa: String, fuenteDatos: String, tiempoConsulta: Double) {
    // SpaceBetween puts plate and source at the left edge and the icon and time at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Placa: $placa",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Fuente: $fuenteDatos",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The icon, its green tint and its "SICOM" description are fixed and do not change
            // with fuenteDatos.
            Icon(
                imageVector = Icons.Default.Cloud,
                contentDescription = "SICOM",
                modifier = Modifier.size(32.dp),
                tint = Color(0xFF388E3C)
            )
            // The Double is printed with its default string form and no rounding, so 2.0 shows as
            // "2.0s" and 0.25 as "0.25s".
            Text(
                text = "${tiempoConsulta}s",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun SimcomEstadoSection(estado: String) {
    // The match is a case-insensitive substring test, so "Vehiculo habilitado" counts as
    // HABILITADO. A value containing both words takes the HABILITADO branch because it is tested
    // first. The same ordered test is repeated for background, icon, tint and text color, so all
    // four must change together to keep one status in one color scheme.
    val cardColor = when {
        estado.contains("HABILITADO", ignoreCase = true) -> Color(0xFFE8F5E8)
        estado.contains("VENCIDO", ignoreCase = true) -> Color(0xFFFFEBEE)
        else -> MaterialTheme.colorScheme.surfaceVariant
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon follows the same keyword order as the background: check mark, error mark,
            // or info for anything else.
            Icon(
                imageVector = when {
                    estado.contains("HABILITADO", ignoreCase = true) -> Icons.Default.CheckCircle
                    estado.contains("VENCIDO", ignoreCase = true) -> Icons.Default.Error
                    else -> Icons.Default.Info
                },
                contentDescription = "Estado",
                modifier = Modifier.size(24.dp),
                tint = when {
                    estado.contains("HABILITADO", ignoreCase = true) -> Color(0xFF4CAF50)
                    estado.contains("VENCIDO", ignoreCase = true) -> Color(0xFFE53935)
                    else -> MaterialTheme.colorScheme.primary
                }
            )
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "Estado del Vehículo",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = estado,
                    style = MaterialTheme.typography.bodyMedium,
                    color = when {
                        estado.contains("HABILITADO", ignoreCase = true) -> Color(0xFF2E7D32)
                        estado.contains("VENCIDO", ignoreCase = true) -> Color(0xFFD32F2F)
                        else -> MaterialTheme.colorScheme.onSurface
                    },
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Builds the grid of vehicle details from a fixed list of six label, value and icon entries.
 */
@Composable
private fun SimcomDatosVehiculoSection(vehiculo: SimcomVehiculo) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "Información del Vehículo",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )

        // Datos en formato de grilla compacta
        val datosList = listOf(
            Triple("VIN", vehiculo.vin ?: "N/A", Icons.Default.Fingerprint),
            Triple("Chip", vehiculo.chip ?: "N/A", Icons.Default.Memory),
            Triple("Tipo de Servicio", vehiculo.tipoServicio ?: "N/A", Icons.Default.DirectionsCar),
            Triple("Modelo", vehiculo.modelo ?: "N/A", Icons.Default.Settings),
            Triple("Sistema de Combustión", vehiculo.sistemaCombustion ?: "N/A", Icons.Default.LocalGasStation),
            Triple("Placa", vehiculo.placa ?: "N/A", Icons.Default.Speed)
        )

        // A lazy grid cannot be measured with unbounded height, so a fixed height is given; placed
        // inside a vertically scrolling parent it would fail without one. Tiles taller than 200dp
        // in total scroll inside the grid.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.height(200.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each Triple is destructured in order into label, value and icon.
            items(datosList) { (label, value, icon) ->
                SimcomInfoItem(
                    label = label,
                    value = value,
                    icon = icon
                )
            }
        }
    }
}

/**
 * A tappable tile showing an icon, a label and a value; tapping copies the value with the label
 * passed alongside.
 */
@Composable
internal fun SimcomInfoItem(
    label: String,
    value: String,
    icon: ImageVector,
) {
    // The Context is read during composition because CompositionLocals cannot be read inside the
    // non-composable click lambda.
    val context = LocalContext.current

    // The raw value is what gets copied, so an empty value copies an empty string even though the
    // tile shows "N/A".
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { ClipboardUtils.copyToClipboard(context, label, value) },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no description because the label text beside it already names the
                // field.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(
                text = value.ifEmpty { "N/A" },
                style = if (label == "VIN" || label == "Chip" || label == "Placa") {
                    MaterialTheme.typography.bodySmall.copy(
                        fontFamily = FontFamily.Monospace, 
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )
                } else {
                    MaterialTheme.typography.bodySmall.copy(
                        fontWeight = FontWeight.Medium
                    )
                },
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
