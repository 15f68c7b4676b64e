/*
 * Shows a workshop's coordinates grouped by state. CoordenadasAprobadas lays out a back header and
 * a register button. It then renders one titled group of CoordenadasItem rows for each
 * EstadoCoordenada value that has coordinates, and forwards its callbacks to every item unchanged.
 * CoordenadasItem draws one coordinate and, only for Director/Coordinador users on coordinates
 * that are not RECHAZADA, a row of management buttons whose set depends on the state. A single
 * isLoading flag disables those buttons on every item at once. An item is highlighted when its id
 * matches coordenadaAnimando.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddLocation
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Fila de una coordenada: alias, estado, posición y radio. Las acciones de gestión (aprobar,
 * rechazar o anular, gestionar, editar) solo se muestran a Director/Coordinador.
 */
@Composable
fun CoordenadasItem(
    coordenada: TallerCoordenada,
    isSelected: Boolean,
    onClick: () -> Unit = CoordenadasItemClickPorDefecto,
    onAprobar: (TallerCoordenada) -> Unit = CoordenadasItemAprobarPorDefecto,
    onRechazar: (TallerCoordenada) -> Unit = CoordenadasItemRechazarPorDefecto,
    onSeleccionar: (TallerCoordenada) -> Unit = CoordenadasItemSeleccionarPorDefecto,
    onEditar: (TallerCoordenada) -> Unit = CoordenadasItemEditarPorDefecto,
    esDirectorCoordinador: Boolean = false,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The state is read once per composition and decides the status colour, the label and which
    // buttons appear.
    val estado = coordenada.estadoCoordenada
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = coordenada.alias ?: "Sin alias",
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // estado.color must be a string that android.graphics.Color.parseColor accepts,
                // such as "#4CAF50". Any other string makes parseColor throw
                // IllegalArgumentException during composition.
                Text(
                    text = estado.displayName,
                    color = Color(android.graphics.Color.parseColor(estado.color)),
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Text("Lat: ${coordenada.latitud}  Lng: ${coordenada.longitud}", style = MaterialTheme.typography.bodySmall)
            // A null radius hides this line. Observations appear only when they are not blank, so
            // "  " shows nothing.
            coordenada.radioPermitido?.let { Text("Radio: $it m", style = MaterialTheme.typography.bodySmall) }
            coordenada.observaciones?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
            // Buttons by state: PENDIENTE shows Aprobar, Rechazar, Gestionar and Editar. APROBADA
            // shows Anular, Gestionar and Editar. RECHAZADA shows no buttons. Any other state
            // shows Rechazar, Gestionar and Editar.
            if (esDirectorCoordinador && estado != EstadoCoordenada.RECHAZADA) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (estado == EstadoCoordenada.PENDIENTE) {
                        TextButton(onClick = { onAprobar(coordenada) }, enabled = !isLoading) { Text("Aprobar") }
                    }
                    TextButton(onClick = { onRechazar(coordenada) }, enabled = !isLoading) {
                        // Rejecting a pending coordinate and annulling an approved one both call
                        // the same onRechazar; only the label differs. The handler must check the
                        // coordinate's state if the two actions need different behaviour.
                        Text(if (estado == EstadoCoordenada.APROBADA) "Anular" else "Rechazar")
                    }
                    TextButton(onClick = { onSeleccionar(coordenada) }, enabled = !isLoading) { Text("Gestionar") }
                    TextButton(onClick = CoordenadasItemEditarClick(coordenada, onEditar), enabled = !isLoading) { Text("Editar") }
                }
            }
        }
    }
}

/**
 * Coordenadas de un taller agrupadas por estado, con volver a la lista y registrar una nueva.
 */
@Composable
fun CoordenadasAprobadas(
    taller: TallerConCoordenadas,
    coordenadas: List<TallerCoordenada>,
    coordenadaAnimando: TallerCoordenada?,
    onCoordenadaClick: (TallerCoordenada) -> Unit,
    onBackToList: () -> Unit,
    onRegistrarCoordenadaClick: () -> Unit,
    onEditarCoordenada: (TallerCoordenada) -> Unit = CoordenadasAprobadasEditarPorDefecto,
    onAprobarCoordenada: (TallerCoordenada) -> Unit = CoordenadasAprobadasAprobarPorDefecto,
    onRechazarCoordenada: (TallerCoordenada) -> Unit = CoordenadasAprobadasRechazarPorDefecto,
    onGestionarCoordenada: (TallerCoordenada) -> Unit = CoordenadasAprobadasGestionarPorDefecto,
    isDirectorCoordinador: Boolean,
    isLoading: Boolean
) {
    // verticalScroll on a Column composes every item at once rather than lazily, so the whole list
    // is built however long it is.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackToList) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver a talleres")
            }
            Text(
                text = taller.tallerInfo.nombre,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
        }
        Button(onClick = onRegistrarCoordenadaClick, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.Default.AddLocation, contentDescription = null)
            Text("Registrar coordenada")
        }
        // The empty message appears below the register button. With no coordinates, the loop below
        // renders no groups either.
        if (coordenadas.isEmpty()) {
            Text("Este taller no tiene coordenadas registradas")
        }
        // Groups follow the enum's declaration order, and a state with no coordinates gets no
        // header. Each coordinate has exactly one estadoCoordenada, so it appears in exactly one
        // group.
        EstadoCoordenada.entries.forEach { estado ->
            val delEstado = coordenadas.filter { it.estadoCoordenada == estado }
            if (delEstado.isNotEmpty()) {
                // The plural is formed by lowercasing displayName and adding "s". If displayName
                // is "Pendiente", three items give "Coordenadas pendientes (3)".
                Text(
                    text = "Coordenadas ${estado.displayName.lowercase()}s (${delEstado.size})",
                    style = MaterialTheme.typography.titleSmall
                )
                delEstado.forEach { coordenada ->
                    CoordenadasItem(
                        coordenada = coordenada,
                        isSelected = coordenada.id == coordenadaAnimando?.id,
                        onClick = { onCoordenadaClick(coordenada) },
                        onAprobar = onAprobarCoordenada,
                        onRechazar = onRechazarCoordenada,
                        onSeleccionar = onGestionarCoordenada,
                        onEditar = onEditarCoordenada,
                        esDirectorCoordinador = isDirectorCoordinador,
                        isLoading = isLoading
                    )
                }
            }
        }
    }
}
