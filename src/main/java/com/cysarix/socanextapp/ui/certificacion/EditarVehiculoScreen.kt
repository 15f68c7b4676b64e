/*
 * Builds a search form with two plate-or-VIN fields and a search button, keeping every input,
 * message and loading flag in remembered MutableState objects owned by this composable. Both text
 * fields write through PlacaVinHandler and ConfirmacionPlacaVinHandler, which store the uppercased
 * text, so the values are uppercase when a search runs. The button hands all this state, an HTTP
 * client, a lenient JSON parser and the navigation callback to BuscarVehiculo; the screen itself
 * only reflects errorMessage and isLoading.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Búsqueda del vehículo por placa o VIN (escrito dos veces) para editar sus equipos.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditarVehiculoScreen(
    onBackClick: () -> Unit,
    onNavigateToEquipos: (idVeh: String, placa: String, vehiculoJson: String) -> Unit
) {
    // Passed to BuscarVehiculo; coroutines started in this scope are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // These holders use remember, not rememberSaveable, so typed text and results survive
    // recomposition but are lost when the activity is recreated.
    val placaVin = remember { mutableStateOf(TextFieldValue("")) }
    val confirmacionPlacaVin = remember { mutableStateOf(TextFieldValue("")) }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // Not read by this screen; it is only handed to BuscarVehiculo.
    val vehiculoEncontrado = remember { mutableStateOf<VehiculoDetalle?>(null) }
    // One client is created each time the screen enters composition and reused by every search
    // while it stays.
    val client = remember { OkHttpClient() }
    // ignoreUnknownKeys lets responses carry extra fields without failing decoding.
    val json = remember { Json { ignoreUnknownKeys = true } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Editar Vehículo") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The handler is remembered, so one instance is kept across recompositions; it stays
            // valid because placaVin itself is remembered.
            OutlinedTextField(
                value = placaVin.value,
                onValueChange = remember { PlacaVinHandler(placaVin) },
                label = { Text("Placa o VIN") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = confirmacionPlacaVin.value,
                onValueChange = remember { ConfirmacionPlacaVinHandler(confirmacionPlacaVin) },
                label = { Text("Confirmar placa o VIN") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Nothing in this screen writes errorMessage, so this text shows whatever
            // BuscarVehiculo stores there.
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
            // A new BuscarVehiculo is built on every recomposition with the current holders;
            // disabling the button while isLoading is true blocks repeated searches.
            Button(
                onClick = BuscarVehiculo(
                    scope, placaVin, confirmacionPlacaVin, errorMessage, isLoading,
                    client, json, onNavigateToEquipos, vehiculoEncontrado
                ),
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp))
                } else {
                    Text("Buscar")
                }
            }
        }
    }
}
