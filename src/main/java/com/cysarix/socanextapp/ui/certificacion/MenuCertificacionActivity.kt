/*
 * Renders the certification screen, which shows either a searchable list of workshops or, once one
 * is picked, that workshop's coordinates, plus dialogs to register, validate, manage and edit
 * coordinates. All screen data is read from the model's uiState, edicionState and registroState
 * flows. User actions go back to the model through helper functions that are called with the model
 * and whose results are passed in as callbacks. The mostrandoListaTalleres flag picks the main
 * content, and each dialog needs its own flag plus a non-null target. Role, entity id and user id
 * come from UserPreferences and feed the coordinates view and the vehicle-registration route.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.ui.certificacion.components.AprobarRechazarCoordenadasDialog
import com.cysarix.socanextapp.ui.certificacion.components.CoordenadasAprobadas
import com.cysarix.socanextapp.ui.certificacion.components.CoordenadasSuccessDialog
import com.cysarix.socanextapp.ui.certificacion.components.EditarCoordenadaDialog
import com.cysarix.socanextapp.ui.certificacion.components.ValidacionUbicacionDialog
import com.cysarix.socanextapp.ui.certificacion.coordenadas.components.RegistrarCoordenadasDialog
import com.cysarix.socanextapp.ui.components.SearchBar
import kotlinx.coroutines.delay

/**
 * The default model comes from viewModel with a factory built from the current context. The
 * factory is only used when no instance exists yet for the current owner, so recompositions keep
 * the same model and its state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuCertificacionScreen(
    navController: NavHostController,
    model: CoordenadasViewModel = viewModel(
        factory = CoordenadasViewModelFactory(LocalContext.current)
    )
) {
    // The three preference values start at false, 0 and 0 until their flows emit. A
    // vehicle-registration tap before that would put 0 into the route.
    val context = LocalContext.current
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val edicionState by model.edicionState.collectAsStateWithLifecycle()
    // remember keeps one UserPreferences per composition, so its flows are not rebuilt and
    // re-collected on every recomposition.
    val userPreferences = remember { UserPreferences(context) }
    val isDirectorCoordinador by userPreferences.isDirectorCoordinador.collectAsState(initial = false)
    val entityId by userPreferences.entityId.collectAsState(initial = 0)
    val userId by userPreferences.userId.collectAsState(initial = 0)
    
    // Cargar datos iniciales
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition, not on recomposition.
        // It runs again only if the screen leaves composition and comes back.
        model.cargarTalleresParaCoordenadas()
    }
    
    // Interceptar botón back solo si estamos en vista de coordenadas
    BackHandler(enabled = !uiState.mostrandoListaTalleres) {
        // The handler is enabled only in the coordinates view, where back returns to the list. In
        // the list view it is disabled, so back falls through to the navigation host.
        model.volverAListaTalleres()
    }

    // The dialogs sit inside the Scaffold content after the Column. Each one is composed only
    // while its condition holds and is dropped from composition as soon as it stops holding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { MenuCertificacionTitle() },
                navigationIcon = { MenuCertificacionNavIcon(navController) }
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
            // Título principal
            Text(
                text = "Selecciona un taller",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            
            // Reserves spacing between the heading and the content below it.
            Text(
                text = "",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            
            // Estado de carga
            if (uiState.isLoading) {
                // The spinner is drawn above the current content rather than in its place, so the
                // list or coordinates view stays visible while loading.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            
            // Mostrar errores
            uiState.errorMessage?.let { errorMessage ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    // Shows the model's error text. The effect at the end of the function clears
                    // it after five seconds.
                    Text(
                        text = errorMessage,
                    )
                }
            }
            
            // This flag splits the screen into two modes. While it is true the search box and
            // workshop list show; while it is false the selected workshop's coordinates show. If
            // tallerSeleccionado is null in that second mode, the area stays empty.
            if (uiState.mostrandoListaTalleres) {
                // Buscador
                SearchBar(
                    value = uiState.searchText,
                    onValueChange = model::actualizarTextoBusqueda,
                    placeholder = "Busca por nombre, ciudad, dirección...",
                    modifier = Modifier.padding(bottom = 16.dp),
                    onSearchClose = model::limpiarBusqueda
                )

                // Lista de talleres
                val listaAMostrar =
                    if (uiState.isSearchActive) uiState.talleresFiltrados else uiState.talleres
                // The list shows talleresFiltrados only while a search is active and the full
                // talleres list otherwise, so closing the search brings back every workshop.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // onRegistrarClick calls the registration helper and immediately invokes the
                    // function it returns. For the vehicle route the workshop id fills both the
                    // first and the third segments. For example, id 12, entityId 3, userId 7 and
                    // name "Taller Sur" give registrar_vehiculo/12/3/12/7/Taller%20Sur. Uri.encode
                    // keeps spaces and slashes in the name from breaking the route.
                    tallerItems(
                        talleres = listaAMostrar,
                        onVerCoordenadas = { taller ->
                            model.seleccionarTaller(taller)
                        },
                        onRegistrarClick = { taller ->
                            MenuCertificacionMostrarDialogoRegistrar(model, taller)()
                        },
                        onRegistrarVehiculo = { taller ->
                            val id = taller.tallerInfo.id
                            navController.navigate("registrar_vehiculo/$id/$entityId/$id/$userId/${Uri.encode(taller.tallerInfo.nombre)}")
                        }
                    )
                }
            } else {
                // Mostrar coordenadas del taller seleccionado
                uiState.tallerSeleccionado?.let { taller ->
                    CoordenadasAprobadas(
                        taller = taller,
                        coordenadas = uiState.coordenadasTaller,
                        coordenadaAnimando = uiState.coordenadaSeleccionada,
                        onCoordenadaClick = MenuCertificacionSeleccionarValidacion(model),
                        onBackToList = MenuCertificacionVolverAListaTalleres(model),
                        onRegistrarCoordenadaClick = MenuCertificacionMostrarDialogoRegistrar(model, taller),
                        onEditarCoordenada = MenuCertificacionEditarCoordenada(model),
                        onAprobarCoordenada = MenuCertificacionAprobarCoordenada(model),
                        onRechazarCoordenada = MenuCertificacionRechazarCoordenada(model),
                        onGestionarCoordenada = MenuCertificacionSeleccionarGestion(model),
                        isDirectorCoordinador = isDirectorCoordinador,
                        isLoading = uiState.isLoading
                    )
                }
            }
            // The extra register button appears only in the coordinates view and only while a
            // coordinate is selected.
            if (!uiState.mostrandoListaTalleres && uiState.coordenadaSeleccionada != null) {
                Spacer(modifier = Modifier.height(16.dp))
                // The click does nothing if tallerSeleccionado is null, because the let block is
                // skipped.
                Button(
                    onClick = { uiState.tallerSeleccionado?.let { MenuCertificacionMostrarDialogoRegistrar(model, it)() } },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // While loading, a small spinner in the onPrimary color replaces the button
                    // label.
                    if (uiState.isLoading) {
                        CircularProgressIndicator(
                            color = MaterialTheme.colorScheme.onPrimary,
                            modifier = Modifier.width(20.dp).height(20.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("Registrar Nueva Coordenada")
                    }
                }
            }
        }

        // Diálogo de Registro de Coordenadas
        if (uiState.mostrarDialogoRegistrar) {
            // The dialog needs both the flag and a non-null tallerParaRegistrar. registroState is
            // collected only while the dialog is composed, so collection stops when the dialog
            // closes.
            uiState.tallerParaRegistrar?.let { taller ->
                val registroState by model.registroState.collectAsStateWithLifecycle()
                RegistrarCoordenadasDialog(
                    taller = taller,
                    registroState = registroState,
                    onLatitudChange = MenuCertificacionActualizarLatitud(model),
                    onLongitudChange = MenuCertificacionActualizarLongitud(model),
                    onAliasChange = MenuCertificacionActualizarAlias(model),
                    onObservacionesChange = MenuCertificacionActualizarObservaciones(model),
                    onObtenerUbicacion = MenuCertificacionObtenerUbicacion(model),
                    onRegistrar = MenuCertificacionRegistrarCoordenadas(model),
                    onDismiss = MenuCertificacionOcultarDialogoRegistrar(model),
                    onCerrarErrorDetallado = MenuCertificacionCerrarDialogoErrorDetallado(model)
                )
            }
        }

        // Diálogo de validación de ubicación
        uiState.coordenadaParaValidar?.let { coordenada ->
            if (uiState.mostrarDialogoValidacionUbicacion) {
                // These logs run on every recomposition while the validation dialog is shown, not
                // once per opening.
                Log.d("MenuCertificacionActivity", "=== RENDERIZANDO VALIDACION UBICACION DIALOG ===")
                Log.d("MenuCertificacionActivity", "mostrarDialogoValidacionUbicacion: ${uiState.mostrarDialogoValidacionUbicacion}")
                Log.d("MenuCertificacionActivity", "coordenadaParaValidar: ${uiState.coordenadaParaValidar?.alias}")
                
                // The success and chip-sale callbacks capture this coordinate and the nav
                // controller, so they act on the coordinate as it was when this composition ran.
                ValidacionUbicacionDialog(
                    coordenada = coordenada,
                    onDismiss = MenuCertificacionCerrarDialogoValidacion(model),
                    onValidacionExitosa = MenuCertificacionConfirmarValidacionExitosa(coordenada, model, navController),
                    onVentaChips = NavegarVentaChipsAction(coordenada, model, navController)
                )
            } else {
                // This is logged when a coordinate is set for validation but its flag is false.
                Log.d("MenuCertificacionActivity", "NO se muestra diálogo - mostrarDialogo: ${uiState.mostrarDialogoValidacionUbicacion}, coordenada: ${uiState.coordenadaParaValidar?.alias}")
            }
        }
        
        // Diálogo de Gestión de Coordenadas (aprobar/rechazar)
        if (uiState.coordenadaParaGestionar != null) {
            // The non-null assertion below depends on the enclosing null check on
            // coordenadaParaGestionar.
            if (uiState.mostrarDialogoGestionCoordenadas) {
                // These logs repeat on each recomposition while the management dialog is visible.
                Log.d("MenuCertificacionActivity", "=== RENDERIZANDO GESTION COORDENADAS DIALOG ===")
                Log.d("MenuCertificacionActivity", "mostrarDialogoGestionCoordenadas: ${uiState.mostrarDialogoGestionCoordenadas}")
                Log.d("MenuCertificacionActivity", "coordenadaParaGestionar: ${uiState.coordenadaParaGestionar?.alias}")
                
                // Approve, reject and dismiss are wired only to the model here, so the dialog gets
                // no coordinate-specific callbacks.
                AprobarRechazarCoordenadasDialog(
                    coordenada = uiState.coordenadaParaGestionar!!,
                    onDismiss = CerrarDialogoGestionAction(model),
                    onAprobar = AprobarCoordenadaAction(model),
                    onRechazar = RechazarCoordenadaAction(model)
                )
            }
        }

        // Diálogo de Edición de Coordenadas
        uiState.coordenadaParaEditar?.let { coordenada ->
            if (uiState.mostrarDialogoEditar) {
                // These logs repeat on each recomposition while the edit dialog is visible.
                Log.d("MenuCertificacionActivity", "=== RENDERIZANDO DIALOGO EDITAR ===")
                Log.d("MenuCertificacionActivity", "mostrarDialogoEditar: ${uiState.mostrarDialogoEditar}")
                Log.d("MenuCertificacionActivity", "coordenadaParaEditar: ${uiState.coordenadaParaEditar?.alias}")
                
                // Save and delete get the coordinate captured when this composition ran. Field
                // edits go through the model and come back as edicionState.
                EditarCoordenadaDialog(
                    coordenada = coordenada,
                    edicionState = edicionState,
                    onAliasChange = ActualizarEdicionAliasAction(model),
                    onRadioPermitidoChange = ActualizarEdicionRadioPermitidoAction(model),
                    onObservacionesChange = ActualizarEdicionObservacionesAction(model),
                    onGuardar = GuardarEdicionCoordenadaAction(coordenada, model),
                    onEliminar = EliminarCoordenadaAction(coordenada, model),
                    onDismiss = CerrarDialogoEditarAction(model)
                )
            }
        }
        
        // Diálogo de Éxito
        CoordenadasSuccessDialog(
            show = uiState.mostrarDialogoExito,
            message = uiState.mensajeExito ?: "",
            onDismiss = ConfirmarDialogoExitoAction(model)
        )
    }

    // Auto limpiar mensajes después de 5 segundos
    LaunchedEffect(uiState.errorMessage) {
        // The effect is keyed on errorMessage, so a new message cancels the pending delay and
        // starts a fresh one. For example, error A at 0 s and error B at 3 s clears at 8 s, not at
        // 5 s. If the message becomes null first, the restarted effect does nothing.
        if (uiState.errorMessage != null) {
            delay(5000)
            model.limpiarMensajesCoordenadasYRegistro()
        }
    }
}

@Composable
fun MenuCertificacionTitle() {
    Text("Certificación")
}

@Composable
fun MenuCertificacionNavIcon(navController: NavHostController) {
    // navigateUp leaves this screen through the navigation host without changing the model's view
    // mode.
    IconButton(onClick = { navController.navigateUp() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
    }
}

/**
 * Una tarjeta por taller: nombre, ciudad, dirección y el resumen de sus coordenadas.
 */
fun LazyListScope.tallerItems(
    talleres: List<TallerConCoordenadas>,
    onVerCoordenadas: (TallerConCoordenadas) -> Unit,
    onRegistrarClick: (TallerConCoordenadas) -> Unit,
    onRegistrarVehiculo: (TallerConCoordenadas) -> Unit
) {
    // Items are keyed by tallerInfo.id, which keeps each card's identity across reorders. Lazy
    // lists require keys to be unique, so two workshops with the same id would fail at runtime.
    // The card merges its descendants' semantics so accessibility services read it as one element.
    items(talleres, key = { it.tallerInfo.id }) { taller ->
        Card(modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(taller.tallerInfo.nombre, fontWeight = FontWeight.Bold)
                // listOfNotNull drops a missing city or address before joining. City "A" with
                // address "B" gives "A - B", city "A" alone gives "A", and both missing gives an
                // empty line.
                Text(
                    listOfNotNull(taller.tallerInfo.nomCiu, taller.tallerInfo.direccion).joinToString(" - "),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(taller.getResumenCoordenadas(), style = MaterialTheme.typography.bodySmall)
                // Both buttons hand the whole workshop to the caller, which decides whether to
                // select it or open registration.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { onVerCoordenadas(taller) }) { Text("Ver coordenadas") }
                    TextButton(onClick = { onRegistrarClick(taller) }) { Text("Registrar coordenada") }
                }
                // Vehicle registration sits on its own row below the coordinate actions and only
                // reports the tap to the caller.
                TextButton(onClick = { onRegistrarVehiculo(taller) }) { Text("Registrar vehículo") }
            }
        }
    }
}
