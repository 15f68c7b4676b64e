/*
 * Renders a Compose screen that shows the USB link state and the chip id read through
 * IdRomTestViewModel, and lets the user start a read, refresh the connection, clear the chip or
 * clear the error. All displayed data comes from one state flow on the view model, collected as
 * Compose state, so each emission recomposes the screen. The buttons only call view model methods
 * and never change UI state here. USB events arrive as changes to the caller's usbEventTrigger
 * integer, which lead to a connection refresh.
 */
package com.cysarix.socanextapp

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cysarix.socanextapp.ui.idromtest.IdRomTestViewModel

/**
 * Pantalla de prueba de ID ROM: lee el iButton puesto en el lector DS2490 y muestra su ID.
 * Cada cambio de usbEventTrigger (conexión o desconexión USB) refresca el estado de la interfaz.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdRomTestScreen(
    usbEventTrigger: State<Int>,
    viewModel: IdRomTestViewModel = viewModel()
) {
    // Collected as Compose state, so each new value the view model emits recomposes the screen,
    // and every field read below comes from this single snapshot.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Keyed on the trigger value, so the effect restarts only when the integer actually changes;
    // setting the same value again does not rerun it.
    LaunchedEffect(usbEventTrigger.value) {
        // Values of 0 or below are skipped, so a trigger still at 0 on first composition causes no
        // refresh, while a change from 0 to 1 does.
        if (usbEventTrigger.value > 0) viewModel.refreshConnection()
    }

    // The back arrow finishes the host Activity when the context is one; with any other context
    // the tap does nothing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Prueba de ID ROM") },
                navigationIcon = {
                    IconButton(onClick = { (context as? Activity)?.finish() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Estado de la interfaz USB
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tint is primary only when connectionState is exactly the string
                    // CONNECTED; any other value, including a different letter case, shows the
                    // error color.
                    Icon(
                        Icons.Default.Usb,
                        contentDescription = null,
                        tint = if (state.connectionState == "CONNECTED") MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error
                    )
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives both texts the width left after the icon and spacer, so
                    // long messages wrap instead of widening the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(state.connectionState, style = MaterialTheme.typography.labelMedium)
                        Text(state.detailedConnectionMessage, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while isReadingIButton is true, so a second read cannot start until the
                // view model clears that flag.
                Button(
                    onClick = { viewModel.leerIButtonId() },
                    enabled = !state.isReadingIButton
                ) {
                    // During a read the content swaps to a small spinner plus text, then back to
                    // the plain label once the flag is false.
                    if (state.isReadingIButton) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Leyendo...")
                    } else {
                        Text("Leer iButton")
                    }
                }
                // Calls the same refreshConnection that a positive USB trigger change runs, so a
                // manual refresh and a USB event do the same work.
                OutlinedButton(onClick = { viewModel.refreshConnection() }) { Text("Actualizar") }
                OutlinedButton(onClick = { viewModel.clearChip() }) { Text("Limpiar") }
            }

            // Resultado de la lectura
            if (state.idChip.isNotEmpty()) {
                // Shown only while idChip is non-empty; the read time and device count appear only
                // together with the id.
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("ID del chip", style = MaterialTheme.typography.labelMedium)
                        Text(
                            state.idChip,
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontFamily = FontFamily.Monospace,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        // lastReadTime and iButtonDeviceCount are interpolated as they are, with
                        // no formatting here.
                        Text(
                            "Leído a las ${state.lastReadTime} · iButtons detectados: ${state.iButtonDeviceCount}",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            // Errores de lectura
            val error = state.errorMessage.ifEmpty { state.iButtonError }
            // errorMessage wins when both are set: with errorMessage empty and iButtonError set,
            // the iButton error shows; with both set, only errorMessage shows.
            if (error.isNotEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(error, color = MaterialTheme.colorScheme.onErrorContainer)
                        // Only calls limpiarError; the card goes away once the error chosen above
                        // is empty in a later state.
                        TextButton(onClick = { viewModel.limpiarError() }) { Text("Limpiar error") }
                    }
                }
            }
        }
    }
}
