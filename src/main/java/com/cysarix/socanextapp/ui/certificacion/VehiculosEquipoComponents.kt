/*
 * Small building blocks for the vehicle equipment screen. They provide the top bar title, a back
 * button that pops the navigation back stack, and a header block with a vehicle's plate and id.
 * ConfirmAction names the only action that the screen's confirmation dialog can be waiting on.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/** Acción que espera confirmación en el diálogo de VehiculosEquipoScreen. */
enum class ConfirmAction { DeleteCilindro }

@Composable
fun VehiculosEquipoTitle() {
    Text("Equipos del Vehículo")
}

@Composable
fun VehiculosEquipoNavigationIcon(navController: NavHostController) {
    // popBackStack returns to the previous destination; its Boolean result is ignored, so nothing
    // happens when there is nothing to pop.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
    }
}

@Composable
fun VehiculoCardHeader(idVeh: String, placa: String) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Placa: $placa", style = MaterialTheme.typography.titleLarge)
        Text("ID Vehículo: $idVeh", style = MaterialTheme.typography.bodyMedium)
    }
}
