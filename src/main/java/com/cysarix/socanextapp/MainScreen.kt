/*
 * Shows the USB iButton connection status, the detected devices and any error, all taken from the
 * view model returned by IButtonViewModelFactory. The three flows are collected as Compose state,
 * so each new value redraws the screen. On entry, the screen first initializes the repository and
 * then turns on automatic detection. The button only asks the view model to refresh. Every message
 * is chosen by matching the formatted connection string.
 */
package com.cysarix.socanextapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonViewModelFactory

@Composable
fun MainScreen() {
    val context = LocalContext.current
    val iButtonViewModel = IButtonViewModelFactory.getInstance(context)
    
    // Observar estados
    val uiState by iButtonViewModel.uiState.collectAsState()
    // This is a formatted text label rather than an enum, so the when below depends on these exact
    // Spanish strings.
    val connectionState by iButtonViewModel.connectionStateFormatted.collectAsState()
    val detectedDevices by iButtonViewModel.detectedIButtonDevices.collectAsState()
    
    var isOperationInProgress by remember { mutableStateOf(false) }
    
    // The Unit key runs this block once, when the screen enters composition, and not on each
    // recomposition. Detection is enabled only after the repository has been initialized.
    LaunchedEffect(Unit) {
        iButtonViewModel.initializeRepository()
        iButtonViewModel.enableAutoDetection() // Habilitar detección automática
    }
    
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Button(onClick = {
            isOperationInProgress = false
            // Refrescar el estado de la conexión
            iButtonViewModel.refreshConnection()
        }) {
            Text("Refrescar conexión")
        }
        
        // Mostrar estado de conexión
        when (connectionState) {
            "Sin permisos" -> {
                // The when has no else branch, so any string other than these four shows no status
                // line at all.
                Text(
                    text = "Esperando permiso para dispositivos USB...",
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.error
                )
            }
            "Conectado" -> {
                Text(
                    text = "Dispositivo USB conectado y listo",
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }
            "Desconectado" -> {
                Text(
                    text = "No hay dispositivos USB conectados",
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.outline
                )
            }
            "Conectando" -> {
                Text(
                    text = "Conectando dispositivo USB...",
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.secondary
                )
            }
        }
        
        // Mostrar información de dispositivos detectados
        if (detectedDevices.isNotEmpty()) {
            // The count and the rows below both come from the same list. For example, two devices
            // give the line "Dispositivos detectados: 2" followed by two bullet rows.
            Text(
                text = "Dispositivos detectados: ${detectedDevices.size}",
                modifier = Modifier.padding(vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium
            )
            // Each device gets one indented row, in the order of the list. There is no lazy list,
            // so every item is composed at once.
            detectedDevices.forEach { device ->
                Text(
                    text = "• ${device.deviceType} (ID: ${device.formattedRomId})",
                    modifier = Modifier.padding(start = 16.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        
        // Mostrar errores de la operación
        uiState.errorMessage?.let { error ->
            Text(
                text = "Error: $error",
                modifier = Modifier.padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.error
            )
        }
        
        // Mensaje cuando no hay dispositivos
        if (detectedDevices.isEmpty() && connectionState == "Desconectado") {
            // This hint needs both an empty list and the exact "Desconectado" state. With "Sin
            // permisos" and no devices, only the permission message is shown.
            Text(
                text = "No se detectaron dispositivos USB. Conecta un dispositivo y presiona el botón.",
                modifier = Modifier.padding(top = 16.dp).fillMaxWidth()
            )
        }
    }
}
