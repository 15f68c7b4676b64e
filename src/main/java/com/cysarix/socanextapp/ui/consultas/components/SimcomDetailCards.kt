package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.SimcomData

/**
 * The first entry of SICOM's last revision; each value copies on tap.
 */
@Composable
fun SimcomUltimaRevisionCard(simcomData: SimcomData) {
    val revision = simcomData.ultimaRevision?.firstOrNull() ?: return
    ResultCard(Icons.Filled.Verified, "Última Revisión", 12.dp, MaterialTheme.typography.titleMedium) {
        listOf(
            Triple("Fecha certificación", revision.fechaCertificacion, Icons.Filled.Event),
            Triple("Tipo revisión", revision.tipoRevision, Icons.Filled.Build),
            Triple("Taller", revision.taller, Icons.Filled.Store),
            Triple("Certificador", revision.certificador, Icons.Filled.Person),
            Triple("Próxima revisión anual", revision.proximaRevisionAnual, Icons.Filled.Event)
        ).forEach { (label, value, icon) -> SimcomInfoItem(label, value ?: "N/A", icon) }
    }
}

/**
 * SICOM's regulators, cylinders and revision history of the vehicle.
 */
@Composable
fun SimcomEquiposCard(simcomData: SimcomData) {
    val context = LocalContext.current
    ResultCard(Icons.Filled.Build, "Equipos Adicionados", 12.dp, MaterialTheme.typography.titleMedium) {
        simcomData.equipos?.reguladores.orEmpty().forEach { regulador ->
            SimcomEquipoItem("Regulador #${regulador.numeroRegulador ?: "N/A"}", ReguladorNumeroClipboardAction(context, regulador)) {
                SimcomRow("Serial", regulador.serial)
                SimcomRow("Marca", regulador.marca)
                SimcomRow("Modelo", regulador.modelo)
                SimcomRow("Vencimiento", regulador.fechaVencimiento)
            }
        }
        simcomData.equipos?.cilindros.orEmpty().forEach { cilindro ->
            SimcomEquipoItem("Cilindro #${cilindro.numeroCilindro ?: "N/A"}", CilindroNumeroClipboardAction(context, cilindro)) {
                SimcomRow("Serial", cilindro.serial)
                SimcomRow("Marca", cilindro.marca)
                SimcomRow("Modelo", cilindro.modelo)
                SimcomRow("Capacidad", "${cilindro.capacidad ?: "N/A"} L", CilindroCapacidadClipboardAction(context, cilindro))
                SimcomRow("Fabricación", cilindro.fechaFabricacion)
                SimcomRow("Próximo PH", cilindro.fechaProximoPH)
                SimcomRow("Vencimiento", cilindro.fechaVencimiento)
            }
        }
        val historico = simcomData.historicoRevisiones.orEmpty()
        if (historico.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.History, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text("Historial de Revisiones", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            historico.forEach { revision ->
                SimcomEquipoItem("Revisión ${revision.numeroRevision ?: ""} · ${revision.tipo ?: ""}", null) {
                    SimcomRow("Fecha", revision.fecha)
                    SimcomRow("Taller", revision.taller)
                    SimcomRow("Certificador", revision.certificador)
                }
            }
        }
    }
}

/** One piece of equipment; tapping its title copies its number when onTitleClick is given. */
@Composable
private fun SimcomEquipoItem(title: String, onTitleClick: (() -> Unit)?, rows: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                modifier = if (onTitleClick != null) Modifier.clickable(onClick = onTitleClick) else Modifier
            )
            rows()
        }
    }
}

@Composable
private fun SimcomRow(label: String, value: String?, onClick: (() -> Unit)? = null) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            value ?: "N/A",
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
        )
    }
}
