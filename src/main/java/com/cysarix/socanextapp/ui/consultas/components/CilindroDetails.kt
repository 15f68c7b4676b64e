/*
 * Renders one cylinder's details as a titled column of label–value rows. Fields with no value are
 * left out. Tapping a value copies it to the clipboard through CopyToClipboardAction, and the
 * row's label is passed along with it.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.data.models.Cilindro

@Composable
fun CilindroDetails (index: Int,cilindro: Cilindro,context : Context) {
    Column (
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The index is zero-based, so the first cylinder (index 0) shows as "Cilindro 1".
        Text(
            "Cilindro ${index + 1}",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(6.dp))
        // The list order sets the display order. Each pair holds the Spanish label and its
        // possibly null field.
        val cilinderProperties = listOf(
            "Número de Serie" to cilindro.serial,
            "Marca" to cilindro.marca,
            "Capacidad" to cilindro.capacidad,
            "Fecha de Fabricación" to cilindro.fechaFabrica,
            "Fecha de Prueba" to cilindro.fechaPrueba,
            "Fecha de Vencimiento" to cilindro.fechaCadu,
        )

        cilinderProperties.forEach { (label, value) ->
            if(value.isNullOrEmpty()) return@forEach
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp, horizontal = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Both texts take weight 1f, so the label and value split the row width equally.
                Text(
                    "$label:",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    modifier = Modifier.weight(1f)
                )
                // Right-aligned so the values line up on the row's end edge.
                Text(
                    value,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.End,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = CopyToClipboardAction(context,label,value))
                )
            }
        }
    }
}
