package com.cysarix.socanextapp.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Elige de dónde consultar: "integracion" (el backend) o "sicom".
 */
@Composable
fun SeleccionarFuenteDatosScreen(onFuenteSeleccionada: (String) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("Seleccionar Fuente de Datos", style = MaterialTheme.typography.headlineSmall)
        FuenteDatosCard("Integración", "Consultas al sistema de la entidad") { onFuenteSeleccionada("integracion") }
        FuenteDatosCard("SICOM", "Consultas al sistema SICOM") { onFuenteSeleccionada("sicom") }
    }
}

@Composable
private fun FuenteDatosCard(titulo: String, descripcion: String, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(titulo, style = MaterialTheme.typography.titleLarge)
            Text(descripcion, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
