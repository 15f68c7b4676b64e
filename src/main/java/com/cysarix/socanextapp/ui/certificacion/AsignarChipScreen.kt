/*
 * Shows the screen for assigning a chip to a vehicle of a workshop, driven entirely by the state
 * flow of AsignarChipViewModel. Each new state causes a recomposition that does three things: it
 * starts or stops NFC foreground dispatch, shows a one-time toast when chip types load, and
 * renders either the success view or the assignment form. The form receives a snapshot of the
 * state fields, and each of its callbacks calls a ViewModel method. That method produces a new
 * state, and the cycle repeats.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.ui.certificacion.components.ChipAssignmentForm
import com.cysarix.socanextapp.ui.certificacion.components.ChipAssignmentState
import com.cysarix.socanextapp.ui.certificacion.components.SuccessScreen
import androidx.compose.runtime.collectAsState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AsignarChipScreen(
    navController: NavHostController,
    tallerId: Int = 0,
    tallerNombre: String = "",
    viewModel: AsignarChipViewModel = viewModel()
) {
    // collectAsState recomposes the screen on every emission, so each branch below always reads
    // the latest state.
    val state by viewModel.state.collectAsState()
    
    // Keyed on tallerId, so setTallerId runs on first composition and again only when the argument
    // changes, not on every recomposition.
    LaunchedEffect(tallerId) {
        viewModel.setTallerId(tallerId)
    }

    val context = LocalContext.current
    // This is null when the context is not an Activity. In that case both dispatch branches and
    // the onDispose disable are skipped, but the chip-id branch still runs.
    val activity = context as? Activity

    // remember keeps one NfcManager reference across recompositions, so getInstance is called only
    // once while the screen stays composed.
    val nfcManager = remember { NfcManager.getInstance(context) }

    // Keyed on both values, so any change first runs the previous onDispose (disabling reading)
    // and then rechecks the branches in order. For example, isReadingNfc=true with an empty chipId
    // enables dispatch, and a later non-empty chipId with reading still on calls
    // desactivarLecturaNfcConId instead.
    DisposableEffect(state.isReadingNfc, state.chipId) {
        Log.d("com.cysarix.socanextapp-iButton", "⭐⭐ AsignarChipScreen: DisposableEffect activado, isReadingNfc=${state.isReadingNfc}, chipId=${state.chipId}")
        if (state.chipId.isNotEmpty() && state.isReadingNfc) {
            Log.d("com.cysarix.socanextapp-iButton", "⭐⭐ AsignarChipScreen: Desactivando NFC porque ya tenemos ID=${state.chipId}")
            viewModel.desactivarLecturaNfcConId()
        } else if (state.isReadingNfc && activity != null) {
            Log.d("com.cysarix.socanextapp-iButton", "⭐⭐ AsignarChipScreen: Habilitando foreground dispatch")
            nfcManager.enableForegroundDispatch(activity)
        } else if (!state.isReadingNfc && activity != null) {
            Log.d("com.cysarix.socanextapp-iButton", "⭐⭐ AsignarChipScreen: Deshabilitando foreground dispatch porque isReadingNfc=${state.isReadingNfc}")
            nfcManager.disableReading()
        }

        // Reading is disabled on every dispose, including leaving the screen while reading is
        // still active; a rerun that keeps reading enables it again.
        onDispose {
            if (activity != null) {
                Log.d("com.cysarix.socanextapp-iButton", "⭐⭐ AsignarChipScreen: onDispose - Deshabilitando NFC")
                nfcManager.disableReading()
            }
        }
    }

    // Keyed on the flag itself: clearing it makes the effect rerun as a no-op, so each later
    // switch to true shows the toast again.
    LaunchedEffect(state.showChipTypesLoadedToast) {
        if (state.showChipTypesLoadedToast) {
            Toast.makeText(context, "Listado de chips obtenido", Toast.LENGTH_SHORT).show()
            viewModel.clearChipTypesLoadedToast()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(text = "Asignar chip")
                        // The workshop name takes priority; the id is shown only when the name is
                        // empty and the id is positive. With the defaults "" and 0, only the title
                        // appears.
                        if (tallerNombre.isNotEmpty()) {
                            Text(
                                text = tallerNombre,
                                style = MaterialTheme.typography.bodySmall,
                                color = Color.Gray
                            )
                        } else if (tallerId > 0) {
                            Text(
                                text = "Taller ID: $tallerId",
                                style = MaterialTheme.typography.bodySmall,
                                color = Color.Gray
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { innerPadding ->
        if (state.asignacionExitosa) {
            SuccessScreen(
                placa = state.placa,
                nombreChip = state.selectedChipType?.nombre ?: "No especificado",
                chipId = state.chipId ?: "No especificado",
                onContinue = { navController.navigateUp() },
                modifier = Modifier.padding(innerPadding)
            )
        } else {
            // The form gets a fresh ChipAssignmentState on each recomposition. A null chipId is
            // passed as "", so the form never sees null.
            ChipAssignmentForm(
                state = ChipAssignmentState(
                    placa = state.placa,
                    placaValidada = state.placaValidada,
                    isValidatingPlaca = state.isValidatingPlaca,
                    vehiculoInfo = state.vehiculoInfo,
                    chipTypes = state.chipTypes,
                    selectedChipType = state.selectedChipType,
                    chipId = state.chipId ?: "",
                    isLoading = state.isLoading,
                    errorMessage = state.errorMessage,
                    isReadingIButton = state.isReadingIButton,
                    iButtonDeviceCount = state.iButtonDeviceCount,
                    iButtonDeviceList = state.iButtonDeviceList,
                    isNfcAvailable = state.isNfcAvailable,
                    isNfcEnabled = state.isNfcEnabled,
                    isReadingNfc = state.isReadingNfc
                ),
                onPlacaChange = { viewModel.onPlacaChange(it) },
                onValidarPlaca = { viewModel.validarPlaca() },
                onChipTypeSelected = { viewModel.onChipTypeSelected(it) },
                onChipIdChange = { viewModel.onChipIdChange(it) },
                onRefreshChipTypes = { viewModel.cargarTiposChipDesdeApi() },
                onAssignChip = { viewModel.asignarChip() },
                onReadIButton = { viewModel.leerIButtonId() },
                onReadNfc = { viewModel.iniciarLecturaNfc() },
                modifier = Modifier.padding(innerPadding)
            )
        }
    }
}
