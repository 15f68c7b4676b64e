/*
 * Turns a search outcome into cards: a failure message, a vehicle-not-found notice, or a vehicle,
 * cylinder or chip result. The result cards share ResultCard for the frame and header. They list
 * their fields through ResultInfoRow, which skips empty values and copies a value to the clipboard
 * when it is tapped. Open sections are kept in remembered MutableState inside each card and drawn
 * with SectionHeader plus an AnimatedVisibility body. That state lasts as long as the card stays
 * in composition and is not shared between cards.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.outlined.Propane
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.Chip
import com.cysarix.socanextapp.data.models.CilindroDetalle
import com.cysarix.socanextapp.data.models.Regulador
import com.cysarix.socanextapp.data.models.Vehiculo
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils
import org.json.JSONObject

/**
 * Generic search failure: shows the message as received, or the `message` of a standardized JSON
 * error (success, error, message).
 */
@Composable
fun SearchErrorCard(error: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Error, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    "Error en la búsqueda",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                // JSONObject throws on text that is not JSON, and getString throws when message is
                // absent; runCatching turns either case into the raw text. For example,
                // {"success":false,"message":"Placa inválida"} shows Placa inválida, while Timeout
                // shows Timeout. The parse runs again on each recomposition.
                val mensaje = runCatching { JSONObject(error).getString("message") }.getOrDefault(error)
                Text(mensaje, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onErrorContainer)
            }
        }
    }
}

/**
 * No vehicle has the plate or VIN that was searched.
 */
@Composable
fun VehicleNotFoundCard(placa: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                Icons.Filled.SearchOff,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(12.dp))
            Text("Vehículo no encontrado", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "No hay ningún vehículo registrado con la placa o VIN \"$placa\".",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * A found vehicle: its plate (tap to copy), its data, and its cylinders, regulators and chip
 * history in sections that open on tap.
 */
@Composable
fun VehiculoResultCard(vehiculo: Vehiculo) {
    val context = LocalContext.current
    // remember has no key, so this flag and the section flags below keep their values when the
    // same card is recomposed with a different vehiculo.
    val showPlacaCopiedMessage = remember { mutableStateOf(false) }
    // The effect exists only while the flag is true. Keyed on Unit, it starts when this branch
    // enters composition and is cancelled when the flag turns false and the branch leaves, so a
    // later tap starts a fresh effect.
    if (showPlacaCopiedMessage.value) {
        LaunchedEffect(Unit, block = PlacaCopiedReset(showPlacaCopiedMessage))
    }
    val cilindrosExpanded = remember { mutableStateOf(false) }
    val reguladoresExpanded = remember { mutableStateOf(false) }
    val historialExpanded = remember { mutableStateOf(false) }

    ResultCard(Icons.Filled.DirectionsCar, "Vehículo") {
        Text(
            text = vehiculo.placa,
            style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace),
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clickable {
                // The placa is copied first, then the flag is raised that shows the confirmation
                // and starts the effect above.
                ClipboardUtils.copyToClipboard(context, "Placa", vehiculo.placa)
                showPlacaCopiedMessage.value = true
            }
        )
        AnimatedVisibility(visible = showPlacaCopiedMessage.value) {
            Text("Placa copiada", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.tertiary)
        }
        // List order is display order. ResultInfoRow skips null or empty values, so a vehicle
        // whose chip is empty shows no Chip row.
        listOf(
            "VIN" to vehiculo.vin,
            "Marca" to vehiculo.nomMarca,
            "Línea" to vehiculo.linea,
            "Modelo" to vehiculo.modelo,
            "Tipo" to vehiculo.nomTipo,
            "Combustible" to vehiculo.nomComb,
            "Chip" to vehiculo.chip,
            "Tipo de chip" to vehiculo.tipoChip
        ).forEach { (label, value) -> ResultInfoRow(context, label, value) }

        // The count comes from the list size, and the header shows even when the list is empty,
        // for example Cilindros (0) with an empty body.
        SectionHeader("Cilindros (${vehiculo.cilindros.size})", cilindrosExpanded, ExpandToggle(cilindrosExpanded))
        AnimatedVisibility(visible = cilindrosExpanded.value) {
            // The cylinder list and the shared context go to CilindrosColumn, which draws the body
            // of this section.
            CilindrosColumn(vehiculo.cilindros, context)
        }
        SectionHeader("Reguladores (${vehiculo.regulador.size})", reguladoresExpanded, ExpandToggle(reguladoresExpanded))
        AnimatedVisibility(visible = reguladoresExpanded.value) {
            // The helper returns content that is invoked with this AnimatedVisibility scope.
            VehiculoReguladorAnimatedContent(vehiculo.regulador, context)(this)
        }
        SectionHeader("Historial de chips (${vehiculo.hist_chips.size})", historialExpanded, HistorialToggle(historialExpanded))
        AnimatedVisibility(visible = historialExpanded.value) {
            Column {
                // Each entry is preceded by a divider, the first one included, so the list is set
                // off from its header.
                vehiculo.hist_chips.forEach { historial ->
                    HorizontalDivider(Modifier.padding(vertical = 4.dp))
                    // The entry's nombre is the label. If its chip value is empty the row is
                    // skipped, but the estado and date line below still shows.
                    ResultInfoRow(context, historial.nombre, historial.chip)
                    Text(
                        "${historial.estado} · ${historial.fechaMV}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * A cylinder found by its serial.
 */
@Composable
fun CilindroResultCard(cilindro: CilindroDetalle) {
    val context = LocalContext.current
    // These rows keep the same skip-empty and tap-to-copy behaviour as the vehicle fields, with no
    // expandable sections.
    ResultCard(Icons.Outlined.Propane, "Cilindro") {
        listOf(
            "Número de Serie" to cilindro.serial,
            "Capacidad" to cilindro.capacidad,
            "Fecha de Fabricación" to cilindro.fechaFabrica,
            "Fecha de Prueba" to cilindro.fechaPrueba,
            "Fecha de Vencimiento" to cilindro.fechaCadu
        ).forEach { (label, value) -> ResultInfoRow(context, label, value) }
    }
}

/**
 * The chip that is active (estado 0) and, on tap, the earlier records of the same chip id.
 */
@Composable
fun ChipResultCard(chip: Chip?, history: List<Chip>) {
    val context = LocalContext.current
    val historialExpanded = remember { mutableStateOf(false) }
    ResultCard(Icons.Filled.Memory, "Chip") {
        // A null chip only replaces the active rows with a notice; the history below is drawn
        // independently.
        if (chip != null) {
            ChipRows(context, chip)
        } else {
            Text("Sin chip activo", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // An empty history hides the header entirely, unlike the vehicle sections, which still
        // show a zero count.
        if (history.isNotEmpty()) {
            SectionHeader("Historial (${history.size})", historialExpanded, HistorialToggle(historialExpanded))
            AnimatedVisibility(visible = historialExpanded.value) {
                Column {
                    // Entries appear in the order given; this card neither sorts nor filters them.
                    history.forEach { anterior ->
                        HorizontalDivider(Modifier.padding(vertical = 6.dp))
                        ChipRows(context, anterior)
                    }
                }
            }
        }
    }
}

/**
 * Shared by the active chip and every history entry, so both show the same fields in the same
 * order.
 */
@Composable
private fun ChipRows(context: Context, chip: Chip) {
    listOf(
        "Número" to chip.numero,
        "Placa" to chip.placa,
        "Tipo" to chip.nombreChip,
        "Estado" to chip.getEstadoNombre(),
        "Fecha" to chip.fechaModificacion
    ).forEach { (label, value) -> ResultInfoRow(context, label, value) }
}

/**
 * One regulator of a vehicle; index is zero-based, as in CilindroDetails.
 */
@Composable
fun ReguladorCardContent(index: Int, regulador: Regulador, context: Context) {
    Column(modifier = Modifier.padding(10.dp)) {
        // For example, index 0 is titled Regulador 1 and index 2 is titled Regulador 3.
        Text(
            "Regulador ${index + 1}",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        listOf(
            "Número de Serie" to regulador.serial,
            "Marca" to regulador.marca,
            "Generación" to regulador.generacion,
            "Fecha de Instalación" to regulador.fechaIns
        ).forEach { (label, value) -> ResultInfoRow(context, label, value) }
    }
}

/** A result card; the SICOM section cards pass their own spacing and title style. */
@Composable
internal fun ResultCard(
    icon: ImageVector,
    title: String,
    spacing: Dp = 6.dp,
    titleStyle: TextStyle = MaterialTheme.typography.titleLarge,
    content: @Composable () -> Unit
) {
    // The 16.dp corners and 4.dp elevation are fixed; only the spacing and the title style vary
    // between callers.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // content runs inside this Column, so each composable it emits directly gets the spacing.
        // A ResultInfoRow that returns early emits nothing and leaves no gap.
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(spacing)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(12.dp))
                Text(title, style = titleStyle, fontWeight = FontWeight.Bold)
            }
            content()
        }
    }
}

/** A label and its value; tapping the value copies it. Empty values are left out. */
@Composable
private fun ResultInfoRow(context: Context, label: String, value: String?) {
    // Only null and empty values are skipped; a blank value such as a single space still gets a
    // row.
    if (value.isNullOrEmpty()) return
    // Both texts take weight 1f, so the label and the value each get half the row, and long values
    // wrap within their half.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            "$label:",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            modifier = Modifier.weight(1f)
        )
        Text(
            value,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = CopyValueAction(context, label, value))
        )
    }
}

@Composable
private fun SectionHeader(title: String, isExpanded: MutableState<Boolean>, onToggle: () -> Unit) {
    // clickable comes before padding, so the 8.dp top padding is part of the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        ExpandIcon(isExpanded)
    }
}
