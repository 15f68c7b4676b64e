/*
 * Shows the coordinates of one workshop: when the workshop id changes it asks
 * TallerCoordenadasViewModel to load them, then shows a spinner, an error card, or a summary card
 * and a lazy list, depending on uiState. Two dialogs, one to approve or reject and one to edit,
 * are drawn after the Scaffold so they overlay it. Each dialog opens only when its flag and its
 * selected coordinate in uiState are both set, and each reports its actions back through view
 * model calls. SeleccionarCoordenadaClick is a reusable tap handler that records the selection in
 * the view model before handing the coordinate to the caller.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.components.AprobarRechazarCoordenadasDialog
import com.cysarix.socanextapp.ui.certificacion.components.EditarCoordenadaDialog

/**
 * Pantalla principal para gestionar coordenadas de un taller
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestionarCoordenadasScreen(
    navController: NavHostController,
    tallerId: Int,
    tallerNombre: String,
    onCoordenadasSeleccionadas: (TallerCoordenada) -> Unit,
    viewModel: TallerCoordenadasViewModel = viewModel(
        factory = TallerCoordenadasViewModelFactory(LocalContext.current)
    )
) {
    // The State object is kept, not just its value, because listaCoordenadas takes the State
    // itself; the delegate on the next line reads this same State.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState by uiStateDelegate
    val edicionState by viewModel.edicionState.collectAsState()
    val context = LocalContext.current
    
    // Preferencia del usuario
    val userPreferences = remember { UserPreferences(context) }
    // Starts as false until the preference flow emits, so the list sees a non-director on the
    // first frames; like uiState, it is passed on as a State.
    val esDirectorCoordinador = userPreferences.isDirectorCoordinador.collectAsState(initial = false)
    
    // Keyed only on tallerId, so it runs on first composition and again only when the id changes;
    // a new tallerNombre alone does not reload.
    LaunchedEffect(tallerId) {
        Log.d("coordenadas", "GestionarCoordenadasScreen: LaunchedEffect iniciado para tallerId=$tallerId, tallerNombre=$tallerNombre")
        viewModel.cargarTallerCoordenadas(tallerId)
    }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    TituloTaller(tallerNombre)
                },
                navigationIcon = {
                    BotonVolver(navController)
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Branch order sets precedence: while isLoading is true, no error is shown, and the
            // summary and list appear only when there is neither loading nor an error.
            when {
                uiState.isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                
                uiState.errorMessage != null -> {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer
                        )
                    ) {
                        // This branch runs only when errorMessage was non-null, so the empty
                        // fallback just satisfies the nullable type.
                        MensajeError(uiState.errorMessage ?: "")
                    }
                }
                
                else -> {
                    // Resumen de coordenadas
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 16.dp)
                    ) {
                        // The summary text comes from obtenerResumenCoordenadas on the view model
                        // at composition time, not from a field of uiState.
                        ResumenCoordenadas(viewModel = viewModel)
                    }
                    
                    // Lista de coordenadas
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Builds the list items inside the LazyColumn's scope, passing along the
                        // selection callback and the director flag.
                        listaCoordenadas(
                            uiState = uiStateDelegate,
                            viewModel = viewModel,
                            onCoordenadasSeleccionadas = onCoordenadasSeleccionadas,
                            esDirectorCoordinador = esDirectorCoordinador
                        )
                    }
                }
            }
        }
    }
    
    // Diálogo de gestión de coordenadas
    if (uiState.mostrarDialogoGestionCoordenadas && uiState.coordenadaParaGestionar != null) {
        // The !! rests on the null check just above; approve and reject both forward the
        // coordinate the dialog returns and then close the dialog in the same callback.
        AprobarRechazarCoordenadasDialog(
            coordenada = uiState.coordenadaParaGestionar!!,
            onDismiss = { viewModel.cerrarDialogoGestion() },
            onAprobar = { coordenada ->
                viewModel.aprobarCoordenada(coordenada)
                viewModel.cerrarDialogoGestion()
            },
            onRechazar = { coordenada, motivo ->
                viewModel.rechazarCoordenada(coordenada, motivo)
                viewModel.cerrarDialogoGestion()
            }
        )
    }
    
    // Diálogo de edición de coordenadas
    if (uiState.mostrarDialogoEditar && uiState.coordenadaParaEditar != null) {
        // Each field change calls actualizarEdicion with one named argument, so only that field of
        // edicionState is updated per keystroke; unlike the approval dialog, save and delete do
        // not close the dialog here, only onDismiss does.
        EditarCoordenadaDialog(
            coordenada = uiState.coordenadaParaEditar!!,
            edicionState = edicionState,
            onAliasChange = { viewModel.actualizarEdicion(alias = it) },
            onRadioPermitidoChange = { viewModel.actualizarEdicion(radioPermitido = it) },
            onObservacionesChange = { viewModel.actualizarEdicion(observaciones = it) },
            onGuardar = { 
                val coordenada = uiState.coordenadaParaEditar!!
                Log.d("GestionarCoordenadasScreen", "Guardando cambios de coordenada ID: ${coordenada.id}")
                viewModel.editarCoordenada()
            },
            onEliminar = { 
                val coordenada = uiState.coordenadaParaEditar!!
                Log.d("GestionarCoordenadasScreen", "Eliminando coordenada ID: ${coordenada.id}")
                viewModel.eliminarCoordenada()
            },
            onDismiss = { viewModel.cerrarDialogoEditar() }
        )
    }
}

@Composable
fun TituloTaller(tallerNombre: String) {
    Text(tallerNombre)
}

@Composable
fun BotonVolver(navController: NavHostController) {
    // navigateUp goes back through the NavHostController's back stack instead of navigating to a
    // fixed route.
    IconButton(onClick = { navController.navigateUp() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
    }
}

@Composable
fun MensajeError(mensaje: String) {
    // onErrorContainer is the text colour paired with the errorContainer background of the card
    // that wraps this text.
    Text(mensaje, color = MaterialTheme.colorScheme.onErrorContainer, modifier = Modifier.padding(16.dp))
}

@Composable
fun ResumenCoordenadas(viewModel: TallerCoordenadasViewModel) {
    // Recomputed on each recomposition of this composable by calling the view model's summary
    // function.
    Text(viewModel.obtenerResumenCoordenadas(), modifier = Modifier.padding(16.dp))
}

/**
 * Secciones aprobadas, pendientes y rechazadas del taller.
 */
internal fun LazyListScope.listaCoordenadas(
    uiState: State<TallerCoordenadasUiState>,
    viewModel: TallerCoordenadasViewModel,
    onCoordenadasSeleccionadas: (TallerCoordenada) -> Unit,
    esDirectorCoordinador: State<Boolean>
) = GestionarCoordenadasLazyContent(uiState, viewModel, onCoordenadasSeleccionadas, esDirectorCoordinador)(this)

/**
 * Tap on an approved row: selects it and hands it to the caller.
 */
internal class SeleccionarCoordenadaClick(
    private val viewModel: TallerCoordenadasViewModel,
    private val coordenada: TallerCoordenada,
    private val onCoordenadasSeleccionadas: (TallerCoordenada) -> Unit
) : () -> Unit {
    // Selection is recorded in the view model first, so view model state already holds the
    // coordinate when the caller's callback runs.
    override fun invoke() {
        viewModel.seleccionarCoordenadaTaller(coordenada)
        onCoordenadasSeleccionadas(coordenada)
    }
}
