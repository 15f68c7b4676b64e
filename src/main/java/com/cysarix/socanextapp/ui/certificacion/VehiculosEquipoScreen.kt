/*
 * Shows one vehicle's data and its cylinder and regulator equipment for editing, driven by a
 * VehiculosEquipoViewModel built from the idVeh and placa navigation arguments. When a URL-encoded
 * JSON vehiculoData argument is present, an effect decodes it, parses it with Gson into a
 * VehiculoDetalleCompleto, maps its cylinders and regulators to CilindroData and ReguladorData,
 * and pushes those lists into the view model. Everything else is rendered from the view model's
 * state flow: the header, an edit card for the parsed vehicle, loading indicators, the equipment
 * section, and the confirm, success and error dialogs. Equipment and dialog actions call back into
 * view model methods, so the view model holds the equipment lists while the parsed vehicle stays
 * in local remembered state.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.R
import com.cysarix.socanextapp.data.models.VehiculoDetalleCompleto
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.ui.certificacion.components.CilindroData
import com.cysarix.socanextapp.ui.certificacion.components.ReguladorData
import com.cysarix.socanextapp.ui.certificacion.components.VehicleEditCard
import com.cysarix.socanextapp.ui.certificacion.components.VehicleEquipmentSection
import com.google.gson.Gson
import java.net.URLDecoder
import org.json.JSONObject

/**
 * The opt-in is needed because TopAppBar is an experimental Material3 API. vehiculoData is
 * optional, and when it is null the screen shows only what the view model loads by itself, with no
 * edit card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VehiculosEquipoScreen(
    navController: NavHostController,
    idVeh: String,
    placa: String,
    vehiculoData: String? = null
) {
    // Log de parámetros recibidos
    Log.d("com.cysarix.socanextapp-iButton", "VehiculosEquipoScreen - idVeh recibido: $idVeh")
    Log.d("com.cysarix.socanextapp-iButton", "VehiculosEquipoScreen - placa recibida: $placa")
    Log.d("com.cysarix.socanextapp-iButton", "VehiculosEquipoScreen - vehiculoData: $vehiculoData")
    
    val apiService = ApiClient.apiService
    val context = LocalContext.current
    // The factory is given the Application rather than the Activity context, so the view model
    // does not hold a reference to the screen's Activity.
    val application = context.applicationContext as Application
    // The viewModel() call builds the view model through this factory only the first time for the
    // current ViewModelStoreOwner. Later compositions get the cached instance even if idVeh or
    // placa differ.
    val viewModel: VehiculosEquipoViewModel = viewModel(
        factory = VehiculosEquipoViewModel.Factory(application, apiService, idVeh, placa)
    )
    // Reading state.value inside the effects below gives the latest emitted state at that moment,
    // not a copy captured when the effect started.
    val state = viewModel.state.collectAsState()
    // The two flags limit parsing to at most two passes. The first pass may run before
    // marcasReguladores is loaded, and the second runs once it is. Both use remember, so they
    // reset if the screen leaves composition.
    val vehiculoDataProcessed = remember { mutableStateOf(false) }
    val vehiculoDataProcessedWithoutMarks = remember { mutableStateOf(false) }

    // Estado para el vehículo parseado
    val vehiculoDetalle = remember { mutableStateOf<VehiculoDetalleCompleto?>(null) }
    
    // Cargar catálogos al inicio
    LaunchedEffect(Unit) {
        // The Unit key makes this run once per entry into composition, not on every recomposition.
        viewModel.cargarCatalogos()
        viewModel.cargarCatalogosVehiculo()
    }
    
    // Procesar vehiculoData cuando esté disponible y las marcas hayan cargado
    LaunchedEffect(vehiculoData, state.value.marcasReguladores) {
        // Trace: marcas are empty on the first run, so the fallback branch parses. When marcas
        // arrive, the key changes and the first branch parses again with them. Any later change
        // returns early. If marcas are already loaded on the first run, only the first branch ever
        // parses.
        if (vehiculoData != null) {
            // Esperar a que las marcas se carguen antes de procesar
            if (!vehiculoDataProcessed.value && state.value.marcasReguladores.isNotEmpty()) {
                vehiculoDataProcessed.value = true
                Log.d("com.cysarix.socanextapp-iButton", "Procesando datos del vehículo con ${state.value.marcasReguladores.size} marcas disponibles")
            } else if (!vehiculoDataProcessedWithoutMarks.value && !vehiculoDataProcessed.value) {
                // Si las marcas aún no cargaron, procesar de todos modos
                vehiculoDataProcessedWithoutMarks.value = true
                Log.d("com.cysarix.socanextapp-iButton", "Procesando datos del vehículo SIN marcas disponibles (fallback)")
            } else if (vehiculoDataProcessedWithoutMarks.value && !vehiculoDataProcessed.value && state.value.marcasReguladores.isNotEmpty()) {
                // Re-procesar cuando las marcas ya estén disponibles
                vehiculoDataProcessed.value = true
                Log.d("com.cysarix.socanextapp-iButton", "Re-procesando datos del vehículo ahora que las marcas están disponibles (${state.value.marcasReguladores.size} marcas)")
            } else {
                // This path is taken once the data has been parsed with marcas, or after the
                // fallback while marcas are still empty.
                return@LaunchedEffect
            }
            
            try {
                // Decodificar la URL
                val decodedVehiculoData = URLDecoder.decode(vehiculoData, "UTF-8")
                Log.d("com.cysarix.socanextapp-iButton", "JSON decodificado: $decodedVehiculoData")
                
                try {
                    // Verificar la estructura del JSON antes de parsear
                    val jsonObj = JSONObject(decodedVehiculoData)
                    if (jsonObj.has("result") && jsonObj.getJSONArray("result").length() > 0) {
                        val resultObj = jsonObj.getJSONArray("result").getJSONObject(0)
                        if (resultObj.has("regulador") && resultObj.getJSONArray("regulador").length() > 0) {
                            val regObj = resultObj.getJSONArray("regulador").getJSONObject(0)
                            Log.d("com.cysarix.socanextapp-iButton", "JSON RAW del primer regulador: $regObj")
                            Log.d("com.cysarix.socanextapp-iButton", "idMarca en JSON RAW: ${if (regObj.has("idMarca")) regObj.get("idMarca") else "NO EXISTE"}")
                            Log.d("com.cysarix.socanextapp-iButton", "idGen en JSON RAW: ${if (regObj.has("idGen")) regObj.get("idGen") else "NO EXISTE"}")
                            
                            // Intentar parsear manualmente
                            try {
                                // The object parsed here is only logged. Its failure is caught
                                // locally, so it never stops the main parse.
                                val manualParse = Gson().fromJson(regObj.toString(), com.cysarix.socanextapp.data.models.ReguladorDetalle::class.java)
                                Log.d("com.cysarix.socanextapp-iButton", "Manual ReguladorDetalle: idMarca=${manualParse.idMarca}, idGen=${manualParse.idGen}")
                            } catch (e: Exception) {
                                Log.e("com.cysarix.socanextapp-iButton", "Error al parsear manualmente regulador: ${e.message}")
                            }
                        }
                    }
                    
                    // Usar Gson para deserializar el JSON
                    val gson = Gson()
                    // The top-level JSON goes straight to VehiculoDetalleCompleto. If Gson returns
                    // null, a zero-filled placeholder is used so the edit card still has an object
                    // to show.
                    val vehiculoBaseValue = gson.fromJson(decodedVehiculoData, VehiculoDetalleCompleto::class.java) 
                        ?: VehiculoDetalleCompleto(
                            id = 0, idEnt = 0, idTipo = 0, idMarca = 0, idTcom = 0, idSisAli = 0,
                            modelo = "", linea = "", estado = 0, noPlaca = 0, noVin = 0, idUsu = 0,
                            created_at = "", updated_at = "", nomTipo = "", nomComb = "", nomMarca = "",
                            placa = "", vin = ""
                        )
                        
                    // Guardar el vehículo completo
                    vehiculoDetalle.value = vehiculoBaseValue
                    Log.d("com.cysarix.socanextapp-iButton", "VehículoDetalle parseado: ${gson.toJson(vehiculoBaseValue)}")

                    // The emptiness check protects the index 0 access in the log below.
                    if (!vehiculoBaseValue.regulador.isNullOrEmpty()) {
                        Log.d("smartbuttonreader", "JSON del primer regulador parseado: ${gson.toJson(vehiculoBaseValue.regulador[0])}")
                    }
                    
                    // Convertir cilindros de la lista de VehiculoDetalleCompleto a CilindroData
                    val cilindrosData = vehiculoBaseValue.cilindros?.map { cilindro ->
                        Log.d("smartbuttonreader", "Cilindro ID recibido: ${cilindro.id}")
                        // Null text fields become empty strings so the form fields always have a
                        // value. For capacidad, only the part before the first dot is kept, so
                        // "45.50" becomes "45".
                        CilindroData(
                            id = cilindro.id,
                            idMarca = cilindro.idMarca,
                            serie = cilindro.serial ?: "",
                            capacidad = cilindro.capacidad?.split(".")?.firstOrNull() ?: "",
                            fechaFabrica = cilindro.fechaFabrica ?: "",
                            fechaPrueba = cilindro.fechaPrueba ?: "",
                            fechaCaducidad = cilindro.fechaCadu ?: ""
                        )
                    } ?: emptyList()
                    
                    // Convertir reguladores de la lista de VehiculoDetalleCompleto a ReguladorData
                    val reguladoresData = vehiculoBaseValue.regulador?.map { regulador ->
                        Log.d("smartbuttonreader", "Regulador objeto completo: ${gson.toJson(regulador)}")
                        // Each regulator is logged in full before mapping.
                        Log.d("smartbuttonreader", "Mapeando regulador ID=${regulador.id}, idMarca=${regulador.idMarca}, idGen=${regulador.idGen}, generacion=${regulador.generacion}")

                        // Verificar que la marca existe en la lista disponible
                        val marcaId = regulador.idMarca ?: 0
                        // This lookup only drives the log messages. The id is passed to
                        // ReguladorData unchanged whether or not a matching marca exists, so an
                        // unknown id reaches the form as is.
                        val marcaExiste = state.value.marcasReguladores.any { it.id == marcaId }
                        if (marcaId > 0 && !marcaExiste) {
                            Log.w("com.cysarix.socanextapp-iButton", "⚠ ADVERTENCIA: Marca con id=$marcaId NO encontrada en lista de marcas disponibles")
                            Log.d("com.cysarix.socanextapp-iButton", "Marcas disponibles: ${state.value.marcasReguladores.map { "id=${it.id}, nombre=${it.nombre}" }}")
                        } else if (marcaId > 0 && marcaExiste) {
                            val marcaEncontrada = state.value.marcasReguladores.find { it.id == marcaId }
                            Log.d("smartbuttonreader", "✓ Marca encontrada: id=$marcaId, nombre='${marcaEncontrada?.nombre}'")
                        }

                        // A missing idGen defaults to 1, while other nulls become 0 or an empty
                        // string.
                        ReguladorData(
                            id = regulador.id,
                            idMarca = marcaId,
                            idGen = regulador.idGen ?: 1,
                            serie = regulador.serial ?: "",
                            fecha = regulador.fechaIns ?: ""
                        )
                    } ?: emptyList()
                    
                    // These two calls run on each parse pass, so the second pass after marcas load
                    // hands the view model freshly mapped lists again.
                    viewModel.actualizarCilindros(cilindrosData)
                    viewModel.actualizarReguladores(reguladoresData)
                    
                    Log.d("com.cysarix.socanextapp-iButton", "Datos del vehículo procesados correctamente: ${cilindrosData.size} cilindros, ${reguladoresData.size} reguladores")
                } catch (e: Exception) {
                    Log.e("com.cysarix.socanextapp-iButton", "Error al parsear JSON: ${e.message}")
                    // The user sees this generic message, while the exception detail goes only to
                    // Logcat.
                    viewModel.notificarError("Error al procesar datos del vehículo. Formato incorrecto.")
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                Log.e("com.cysarix.socanextapp-iButton", "Error al decodificar URL: ${e.message}")
                // Only errors thrown outside the inner try reach this handler, which in practice
                // means URL decoding errors.
                viewModel.notificarError("Error al decodificar datos del vehículo.")
                e.printStackTrace()
            }
        }
    }
    
    // Scaffold con TopAppBar y navegación
    Scaffold(
        topBar = {
            TopAppBar(
                title = { VehiculosEquipoTitle() },
                navigationIcon = {
                    VehiculosEquipoNavigationIcon(navController)
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            // Mostrar información del vehículo
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                // The header shows the idVeh from the navigation arguments and the view model's
                // placa (the argument until an edit is saved), even before vehiculoData is parsed.
                VehiculoCardHeader(idVeh = idVeh, placa = state.value.placa)
            }
            
            // Mostrar los datos del vehículo en modoEdición
            vehiculoDetalle.value?.let { vehiculo ->
                VehicleEditCard(
                    vehiculoDetalle = vehiculo,
                    marcasVehiculos = state.value.marcasVehiculos,
                    tiposCombustible = state.value.tiposCombustible,
                    onSave = ActualizarVehiculoDatos(viewModel, vehiculoDetalle),
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }
            // The edit card appears only after vehiculoDetalle is set, so this spacer is the first
            // gap when no vehicle was parsed.
            Spacer(modifier = Modifier.height(8.dp))
            
            // Mensaje de carga si está cargando
            if (state.value.isLoading) {
                // This indicator sits right under the header or edit card while isLoading is true.
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            }
            
            // Mensaje de error si existe
            state.value.errorMessage?.let { error ->
                Text(
                    text = error,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Sección de equipos del vehículo (cilindros y reguladores)
            VehicleEquipmentSection(
                cilindros = state.value.cilindros,
                reguladores = state.value.reguladores,
                onAddCilindro = AgregarCilindroAction(viewModel),
                onCilindroChange = ActualizarCilindroAction(viewModel),
                onRemoveCilindro = CilindroEliminarAction(state, viewModel),
                onSaveCilindro = GuardarCilindroAction(state, viewModel),
                onAddRegulador = AgregarReguladorAction(viewModel),
                onReguladorChange = viewModel::actualizarRegulador,
                onRemoveRegulador = EliminarReguladorAction(viewModel),
                onSaveRegulador = { index ->
                    state.value.reguladores.getOrNull(index)?.let {
                        // Saving is attempted only if validarRegulador passes. Otherwise an error
                        // message is raised, which opens the error dialog below. An index past the
                        // end of the list gives null from getOrNull, and nothing happens.
                        if (viewModel.validarRegulador(it)) viewModel.guardarRegulador(it)
                        else viewModel.notificarError("Por favor completa todos los campos obligatorios del regulador")
                    }
                },
                marcasCilindros = state.value.marcasCilindros,
                marcasReguladores = state.value.marcasReguladores,
                generaciones = state.value.generaciones
            )

            // Indicador de carga
            if (state.value.isLoading) {
                // While isLoading is true, this centered indicator is shown after the equipment
                // section in addition to the one above.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            // Diálogo de confirmación
            if (state.value.showConfirmDialog) {
                // The dialog shows while showConfirmDialog is true. Yes runs confirmarAccion for
                // the pending confirmAction, and No or dismissing calls dismissConfirmDialog.
                AlertDialog(
                    onDismissRequest = { viewModel.dismissConfirmDialog() },
                    confirmButton = {
                        Button(onClick = { viewModel.confirmarAccion() }) {
                            Text(stringResource(R.string.yes))
                        }
                    },
                    dismissButton = {
                        Button(onClick = { viewModel.dismissConfirmDialog() }) {
                            Text(stringResource(R.string.no))
                        }
                    },
                    title = { Text(stringResource(R.string.confirmacion)) },
                    text = { 
                        Text(
                            when (state.value.confirmAction) {
                                // Only DeleteCilindro has its own string resource. Any other
                                // action reuses errorMessage as the prompt, or a fixed Spanish
                                // question when errorMessage is null.
                                ConfirmAction.DeleteCilindro -> stringResource(R.string.confirmar_eliminar_cilindro)
                                else -> state.value.errorMessage ?: "¿Está seguro de realizar esta acción?"
                            }
                        ) 
                    }
                )
            }

            // Diálogo de éxito
            if (state.value.showSuccessDialog) {
                // Both the button and dismissing outside the dialog go through
                // dismissSuccessDialog, so showSuccessDialog is cleared the same way either way.
                AlertDialog(
                    onDismissRequest = { viewModel.dismissSuccessDialog() },
                    confirmButton = {
                        Button(onClick = { viewModel.dismissSuccessDialog() }) {
                            Text("Aceptar")
                        }
                    },
                    title = { Text(stringResource(R.string.success)) },
                    text = { SuccessMessageText(state)() }
                )
            }

            // Diálogo de error
            if (state.value.errorMessage != null) {
                // This dialog opens whenever errorMessage is set, including after the parse errors
                // above. limpiarError is its only way out.
                AlertDialog(
                    onDismissRequest = { viewModel.limpiarError() },
                    confirmButton = {
                        Button(onClick = { viewModel.limpiarError() }) {
                            // The !! below is guarded by the errorMessage null check that opens
                            // this dialog, within the same composition.
                            Text(stringResource(R.string.ok))
                        }
                    },
                    title = { Text(stringResource(R.string.error)) },
                    text = { Text(state.value.errorMessage!!) }
                )
            }
        }
    }
}
