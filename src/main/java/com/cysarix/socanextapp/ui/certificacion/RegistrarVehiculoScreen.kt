/*
 * Renders a vehicle registration form for one workshop, backed by a view model that a factory
 * builds from the five route arguments. Each field edit, dropdown toggle and option choice goes
 * back to the view model, and the form redraws from the single state object it emits. Two launched
 * effects watch that state after a registration attempt. One returns to the certification menu one
 * second after `success` becomes true. The other navigates to the vehicle-equipment route once
 * `registroExitoso` and a non-empty `idVehRegistrado` are both present, then calls
 * `resetNavigation`.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.ui.certificacion.components.ErrorDialog
import com.cysarix.socanextapp.ui.certificacion.components.MarcaSelector
import com.cysarix.socanextapp.ui.certificacion.components.ModeloLineaFields
import com.cysarix.socanextapp.ui.certificacion.components.PlacaVinFields
import com.cysarix.socanextapp.ui.certificacion.components.RegistroButton
import com.cysarix.socanextapp.ui.certificacion.components.SuccessDialog
import com.cysarix.socanextapp.ui.certificacion.components.TallerInfoCard
import com.cysarix.socanextapp.ui.certificacion.components.TipoCombustibleSelector
import com.cysarix.socanextapp.ui.certificacion.components.TipoInspeccionSelector
import com.cysarix.socanextapp.ui.certificacion.viewmodel.RegistrarVehiculoViewModel
import com.cysarix.socanextapp.ui.certificacion.viewmodel.RegistrarVehiculoViewModelFactory
import kotlinx.coroutines.delay

/**
 * Top-level const shared by every Log call in this file, and visible to the rest of the package.
 */
const val DEBUG_TAG = "com.cysarix.socanextapp-iButton"

/**
 * The opt-in is needed for the Material 3 TopAppBar. The default `viewModel()` reuses an existing
 * instance in the current owner scope, so the factory and its route arguments only take effect
 * when that instance is first created.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistrarVehiculoScreen(
    navController: NavHostController,
    idProg: Int,
    idEnt: Int,
    idTaller: Int,
    idEva: Int,
    nomTaller: String,
    viewModel: RegistrarVehiculoViewModel = viewModel(
        factory = RegistrarVehiculoViewModelFactory(
            LocalContext.current.applicationContext as Application,
            idProg, idEnt, idTaller, idEva, nomTaller
        )
    )
) {
    // `collectAsState` recomposes on each new state emission, and every field, selector and dialog
    // below reads from this one snapshot.
    val state by viewModel.state.collectAsState()
    val scrollState = rememberScrollState()

    // Efecto para navegar automáticamente cuando el registro sea exitoso
    LaunchedEffect(state.success) {
        if (state.success) {
            // The effect is keyed on `state.success`, so it restarts when that flag changes. If
            // `success` turns false within the 1000 ms delay, the coroutine is cancelled and no
            // pop happens.
            delay(1000)
            // Passing `inclusive = false` pops back to the `menu_certificacion` entry and keeps it
            // on screen. If that route is not on the back stack, nothing is popped.
            navController.popBackStack("menu_certificacion", false)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The back arrow pops only the top entry, unlike the success path, which
                        // jumps straight to the menu.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Mostrar el nombre del taller
            TallerInfoCard(nombreTaller = state.nombreTaller)

            // `spacedBy(12.dp)` also spaces this Spacer as a child, so the gap between the card
            // and the plate fields is 12 + 16 + 12 = 40 dp.
            Spacer(modifier = Modifier.height(16.dp))

            // One small style is shared by every field and selector. In the row below, each
            // selector has weight 1f, so each gets half of the width left after the 8 dp gap.
            val textStyle = MaterialTheme.typography.bodySmall

            // Campos de placa y VIN
            PlacaVinFields(
                placa = state.placa,
                onPlacaChange = { viewModel.onPlacaChange(it) },
                vin = state.vin,
                onVinChange = { viewModel.onVinChange(it) },
                textStyle = textStyle
            )

            // Selectores de Marca y Tipo de Combustible con espacio flexible
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Selector de Marca en la mitad izquierda
                MarcaSelector(
                    selectedValue = state.marcaSeleccionada,
                    options = state.marcas,
                    expanded = state.marcasExpanded,
                    onExpandedChange = { viewModel.onMarcasExpandedChange(it) },
                    onOptionSelected = { index, nombre ->
                        viewModel.onMarcaSelected(index, nombre)
                    },
                    textStyle = textStyle,
                    modifier = Modifier.weight(1f)
                )

                // Selector de Tipo de Combustible en la mitad derecha
                TipoCombustibleSelector(
                    selectedValue = state.tipoCombustibleSeleccionado,
                    options = state.tiposCombustible,
                    expanded = state.tiposCombustibleExpanded,
                    onExpandedChange = { viewModel.onTiposCombustibleExpandedChange(it) },
                    onOptionSelected = { index, nombre ->
                        viewModel.onTipoCombustibleSelected(index, nombre)
                    },
                    textStyle = textStyle,
                    modifier = Modifier.weight(1f)
                )
            }

            // Campos Modelo y Línea
            ModeloLineaFields(
                modelo = state.modelo,
                onModeloChange = { viewModel.onModeloChange(it) },
                linea = state.linea,
                onLineaChange = { viewModel.onLineaChange(it) },
                smallLabelTextStyle = textStyle
            )

            // Selector de Tipo de Inspección
            TipoInspeccionSelector(
                selectedValue = state.tipoInspeccionSeleccionado,
                options = state.tiposInspeccion,
                expanded = state.tiposInspeccionExpanded,
                onExpandedChange = { viewModel.onTiposInspeccionExpandedChange(it) },
                onOptionSelected = { index, nombre ->
                    viewModel.onTipoInspeccionSelected(index, nombre)
                },
                textStyle = textStyle,
                modifier = Modifier.fillMaxWidth()
            )

            // Botón de registro
            Spacer(modifier = Modifier.height(16.dp))
            // The click only starts `registrarVehiculo`. Its outcome comes back through the
            // `isLoading`, `success`, `registroExitoso`, `idVehRegistrado` and `error` state
            // fields, which the effects and dialogs observe.
            RegistroButton(
                isLoading = state.isLoading,
                onClick = { viewModel.registrarVehiculo() }
            )
        }
    }

    // Observador para manejar el registro exitoso UNA vez
    LaunchedEffect(state.registroExitoso, state.idVehRegistrado) {
        // This effect reruns whenever either key changes, but acts only when the flag is set and
        // the id is non-empty. A successful registration without an id therefore does nothing
        // here.
        if (state.registroExitoso && state.idVehRegistrado.isNotEmpty()) {
            // The log uses the current `placa` from state, which is the same value embedded in the
            // route below.
            Log.d(DEBUG_TAG, "Intentando navegar a VehiculosEquipoScreen con idVeh=${state.idVehRegistrado} y placa=${state.placa}")
            
            // If `obtenerDatosParaNavegacion` returns null, the simple route is chosen. For
            // example, id "57" and plate "ABC123" give "vehiculos_equipo/57/ABC123".
            try {
                // Obtener los datos completos para la navegación
                val vehiculoData = viewModel.obtenerDatosParaNavegacion(state.idVehRegistrado)
                
                // Construir la ruta, con los datos del vehículo si se obtuvieron
                val rutaNavegacion = if (vehiculoData != null) {
                    "vehiculos_equipo/${state.idVehRegistrado}/${state.placa}?vehiculoData=${vehiculoData}"
                } else {
                    // The simple route has no `vehiculoData` query parameter, so the destination
                    // must accept it as optional.
                    Log.w(DEBUG_TAG, "No se pudieron obtener los datos completos del vehículo, usando ruta simple")
                    "vehiculos_equipo/${state.idVehRegistrado}/${state.placa}"
                }
                
                Log.d(DEBUG_TAG, "Ruta de navegación: $rutaNavegacion")
                // Navigation Compose throws `IllegalArgumentException` when a route matches no
                // destination in the graph. That lands in the catch below.
                navController.navigate(rutaNavegacion)
                Log.d(DEBUG_TAG, "Navegación ejecutada con éxito")
            } catch (e: Exception) {
                Log.e(DEBUG_TAG, "Error durante la navegación: ${e.message}", e)
                // En caso de error en la navegación principal, intentar con una ruta simple
                try {
                    // The fallback rebuilds the path-only route from the same state. It is reached
                    // whenever anything in the first try throws, including the data lookup.
                    val rutaSimple = "vehiculos_equipo/${state.idVehRegistrado}/${state.placa}"
                    navController.navigate(rutaSimple)
                    Log.d(DEBUG_TAG, "Navegación simple ejecutada como fallback")
                } catch (e2: Exception) {
                    // If the fallback also fails, the error is only logged. `resetNavigation`
                    // below still runs, because it sits outside both try blocks.
                    Log.e(DEBUG_TAG, "Error en navegación fallback: ${e2.message}", e2)
                }
            }
            
            // Limpiar los estados después de la navegación
            viewModel.resetNavigation()
        }
    }

    // Diálogos
    SuccessDialog(
        show = state.success && !state.registroExitoso,
        onDismiss = { viewModel.limpiarError() },
        title = "Éxito",
        message = "Vehículo registrado correctamente"
    )

    // The success dialog above shows only while `success` is true and `registroExitoso` is false,
    // so it stays hidden when the equipment navigation path is taken. Both dialogs are dismissed
    // through `limpiarError`.
    ErrorDialog(
        error = state.error,
        onDismiss = { viewModel.limpiarError() }
    )
}
