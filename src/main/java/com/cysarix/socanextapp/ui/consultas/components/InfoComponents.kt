/*
 * Provides the consultation info card and three text lookups keyed by the same search-type
 * strings: Regulador, Cilindro, NFC, IDROM and Vehiculo. InfoCard draws a titled, tinted card
 * whose body text comes from getSearchTypeInfo, so its description follows whatever type string
 * the caller passes. getSearchFieldLabel and getSearchFieldPlaceholder supply matching label and
 * hint text for a search field. Matching is exact and case-sensitive, and any other string falls
 * to each function's generic else branch, so a new search type needs a case in all three when
 * blocks to get specific text.
 */
package com.cysarix.socanextapp.ui.consultas.components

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
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own; selectedSearchType only selects the body text, while the title and
 * icon stay fixed.
 */
@Composable
fun InfoCard(
    selectedSearchType: String
) {
    // The clip repeats the 16 dp rounded corners on the content, and the container uses
    // primaryContainer at 30% opacity.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon is decorative, so contentDescription is null and only the title text
                // carries meaning for accessibility services.
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = "Información de Consulta",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            val infoText = getSearchTypeInfo(selectedSearchType)
            // Line height is bodyMedium's own line height times 1.2, so a 20 sp line height
            // becomes 24 sp.
            Text(
                text = infoText,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.2
            )
        }
    }
}

fun getSearchFieldLabel(searchType: String): String {
    // "Regulador" and "Cilindro" get different labels here, although they share one placeholder
    // below.
    return when (searchType) {
        "Regulador" -> "Número de serie del regulador"
        "Cilindro" -> "Número de serie del cilindro"
        "NFC" -> "ID de etiqueta NFC"
        "IDROM" -> "ID ROM a consultar"
        "Vehiculo" -> "Datos del vehículo"
        else -> "Dato a buscar"
    }
}

fun getSearchFieldPlaceholder(searchType: String): String {
    // Any unmatched type, such as "vehiculo" in lower case, gets "Ingrese dato".
    return when (searchType) {
        "Regulador" -> "Ingrese número de serie"
        "Cilindro" -> "Ingrese número de serie"
        "NFC" -> "Ingrese ID de etiqueta NFC"
        "IDROM" -> "Ingrese ID ROM"
        "Vehiculo" -> "Ingrese placa o VIN"
        else -> "Ingrese dato"
    }
}

fun getSearchTypeInfo(searchType: String): String {
    // Each known type's text begins with an emoji; the NFC and IDROM texts describe reading a tag
    // or iButton, but this function only returns the text.
    return when (searchType) {
        "Regulador" -> "⚙️ Ingrese el número de serie del regulador para consultar su información técnica, especificaciones, registros de calibración y historial de servicio."
        "Cilindro" -> "🛢️ Ingrese el número de serie del cilindro para consultar su información técnica, historial de mantenimiento, certificaciones y estado actual de operación."
        "NFC" -> "📱 Puede ingresar manualmente el ID de la etiqueta NFC o leerla directamente acercando la etiqueta al dispositivo. Esta consulta mostrará toda la información asociada a la etiqueta NFC."
        "IDROM" -> "💾 Puede ingresar manualmente el ID ROM o leerlo directamente desde un iButton conectado por USB. Esta consulta mostrará toda la información asociada al dispositivo."
        "Vehiculo" -> "🚗 Puede buscar por placa del vehículo o número VIN. La búsqueda mostrará información completa del vehículo registrado incluyendo datos técnicos, historial de inspecciones y estado actual."
        else -> "Seleccione un tipo de consulta para ver información detallada sobre cómo realizar la búsqueda."
    }
}
