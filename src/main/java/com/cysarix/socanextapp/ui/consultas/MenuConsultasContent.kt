/*
 * Renders the consultas screen as one scrolling column over a vertical gradient: a header, the
 * search card wired to the view model, then stacked sections for an error, a loading indicator and
 * each kind of result. Beyond the scroll position and two remembered lambdas it keeps no state;
 * everything comes from the caller's SearchState, the result objects and the shared
 * isSearchSectionExpanded flag, which the search card callbacks and CollapseAndSearch both write.
 * Each section has its own independent check rather than one shared when, so several can show at
 * once, for example an error card beside a loading indicator. Debug logs under the
 * MenuConsultasActivity tag trace which branch ran on each recomposition.
 */
package com.cysarix.socanextapp.ui.consultas

import android.util.Log

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.data.models.Chip
import com.cysarix.socanextapp.data.models.CilindroDetalle
import com.cysarix.socanextapp.data.models.SimcomResponse
import com.cysarix.socanextapp.data.models.Vehiculo
import com.cysarix.socanextapp.ui.consultas.components.ChipResultCard
import com.cysarix.socanextapp.ui.consultas.components.CilindroResultCard
import com.cysarix.socanextapp.ui.consultas.components.SearchErrorCard
import com.cysarix.socanextapp.ui.consultas.components.HeaderSection
import com.cysarix.socanextapp.ui.consultas.components.ModernSearchCard
import com.cysarix.socanextapp.ui.consultas.components.SimcomEquiposCard
import com.cysarix.socanextapp.ui.consultas.components.SimcomVehiculoCard
import com.cysarix.socanextapp.ui.consultas.components.SimcomUltimaRevisionCard
import com.cysarix.socanextapp.ui.consultas.components.VehicleNotFoundCard
import com.cysarix.socanextapp.ui.consultas.components.VehiculoResultCard
import com.cysarix.socanextapp.ui.consultas.models.SearchOption
import com.cysarix.socanextapp.ui.consultas.models.SearchState
import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel

// Contenido animado de la pantalla de consultas
@Composable
internal fun AnimatedVisibilityScope.MenuConsultasContent(
    paddingValues: PaddingValues,
    searchState: SearchState,
    vehiculoResult: Vehiculo?,
    cilindroResult: CilindroDetalle?,
    simcomResult: SimcomResponse?,
    viewModel: MenuConsultasViewModel,
    searchOptions: List<SearchOption>,
    fuenteDatos: String,
    isSearchSectionExpanded: MutableState<Boolean>,
    chipResult: Chip?,
    chipHistory: List<Chip>,
) {
    // The gradient runs from background to surface at 80% alpha and covers the whole screen,
    // including the scaffold area, because paddingValues is applied only to the inner column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        MaterialTheme.colorScheme.background,
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.8f)
                    )
                )
            )
    ) {
        // Both paddings come before verticalScroll, so they stay fixed outside the scrolling
        // viewport. spacedBy(20.dp) spaces every emitted child, and each Spacer below is itself a
        // child, so a card after a 16 dp Spacer sits 20 + 16 + 20 = 56 dp below the previous item.
        // The two remember blocks passed to the search card are keyed on the MutableState object,
        // so their lambdas stay the same instance across recompositions. The results flag given to
        // the card counts vehicle, cylinder and SICOM results but not chips.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(
                    horizontal = 20.dp,
                    vertical = 16.dp
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Header
            HeaderSection()

            // Tarjeta de búsqueda moderna
            ModernSearchCard(
                searchState.selectedSearchType,
                searchState.searchText,
                searchState.isDropdownExpanded,
                searchOptions,
                isSearchSectionExpanded.value,
                vehiculoResult != null || cilindroResult != null || simcomResult != null,
                fuenteDatos,
                viewModel::updateSearchType,
                viewModel::updateSearchText,
                viewModel::updateDropdownExpanded,
                CollapseAndSearch(viewModel, isSearchSectionExpanded),
                ReadIButtonAction(viewModel),
                DiagnoseUsbAction(viewModel),
                StartNfcReadAction(viewModel),
                remember(isSearchSectionExpanded) {
                    { expanded: Boolean -> isSearchSectionExpanded.value = expanded }
                },
                remember(isSearchSectionExpanded) {
                    { isSearchSectionExpanded.value = !isSearchSectionExpanded.value }
                },
                searchState.isReadingIButton,
                searchState.iButtonError,
                searchState.isUsbDiagnosticSuccessful,
                searchState.isNfcAvailable,
                searchState.isNfcEnabled,
                searchState.isReadingNfc,
                searchState.nfcError,
            )

            // Error de búsqueda
            searchState.searchError?.let { error ->
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] === PROCESANDO ERROR EN UI ===")
                // These logs sit in the composable body, so they fire on every recomposition while
                // searchError is non-null, not once per error.
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Mensaje de error: '$error'")
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Longitud del mensaje: ${error.length}")
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Thread actual: ${Thread.currentThread().name}")
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Estado de búsqueda: isSearching=${searchState.isSearching}")

                // Adds to the 20 dp column spacing, as traced at the column.
                Spacer(modifier = Modifier.height(16.dp))
                // This is a substring match, so a message such as "Error: Vehículo no encontrado
                // en SICOM" also takes this branch. Rewording that message where it is produced
                // would send it to the generic card instead.
                if (error.contains("Vehículo no encontrado")) run {
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Mostrando VehicleNotFoundCard")
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Placa buscada: '${searchState.searchText}'")
                    // This card gets the current searchText as the plate, not the error message,
                    // so it reflects whatever is in the field at recomposition time.
                    VehicleNotFoundCard(
                        searchState.searchText
                    )
                    // Only marks that the call returned during composition.
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] ✅ VehicleNotFoundCard mostrada correctamente")
                } else run {
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Mostrando SearchErrorCard genérica")
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] Mensaje de error para tarjeta: '$error'")
                    // The generic card receives the raw error text unchanged.
                    SearchErrorCard(error)
                    Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] ✅ SearchErrorCard mostrada correctamente")
                }
                Log.d("MenuConsultasActivity", "🔍 [UI-ERROR] === PROCESAMIENTO DE ERROR COMPLETADO ===")
            }

            // Indicador de carga con animaciones atractivas
            if (searchState.isSearching) run {
                // The loading section can appear together with an error or with results from an
                // earlier search, since nothing here clears them.
                Spacer(modifier = Modifier.height(16.dp))

                // Indicador de carga dinámico basado en el tipo de búsqueda
                Log.d("MenuConsultasActivity", "🎯 [LOADING] Evaluando indicador de carga:")
                // These logs record the two inputs that choose the indicator below.
                Log.d("MenuConsultasActivity", "🎯 [LOADING] - selectedSearchType: '${searchState.selectedSearchType}'")
                Log.d("MenuConsultasActivity", "🎯 [LOADING] - selectedDataSource: '${viewModel.selectedDataSource}'")
                Log.d("MenuConsultasActivity", "🎯 [LOADING] - selectedDataSource uppercase: '${viewModel.selectedDataSource?.uppercase()}'")

                // Both checks must hold: the search type must equal "Vehiculo" exactly, with no
                // accent and matching case, and the source is compared after uppercase(). A source
                // of "sicom" therefore matches, while a type of "Vehículo" falls to the pulse
                // indicator. A null source gives null, which never equals "SICOM".
                if (searchState.selectedSearchType == "Vehiculo" && viewModel.selectedDataSource?.uppercase() == "SICOM") run {
                    Log.d("MenuConsultasActivity", "🎯 [LOADING] ✅ Mostrando HackingLoadingComponent para SICOM")
                    HackingLoadingComponent()
                } else run {
                    // Used for every other search type and data source combination, including a
                    // null source.
                    Log.d("MenuConsultasActivity", "🎯 [LOADING] ⭕ Mostrando AttractivePulseLoadingIndicator (no es SICOM)")
                    AttractivePulseLoadingIndicator()
                }
            }

            // Resultado del vehículo
            vehiculoResult?.let { vehiculo ->
                Spacer(modifier = Modifier.height(16.dp))
                // The vehicle card comes first among the results, so the on-screen order is
                // vehicle, SICOM, cylinder, then chip.
                VehiculoResultCard(vehiculo)
            }

            // Resultado SICOM
            simcomResult?.let { simcomData ->
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] === PROCESANDO RESULTADO SICOM EN UI ===")
                // SICOM diagnostics, logged on each recomposition while simcomResult is set.
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Respuesta SICOM no nula: true")
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Success: ${simcomData.success}")
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Code: ${simcomData.code}")
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Message: ${simcomData.message}")
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Data no nulo: ${simcomData.data != null}")
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Thread actual: ${Thread.currentThread().name}")
                simcomData.data?.let { data ->
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Procesando datos de SICOM...")
                    // The ?: 0 fallback makes a null list log the same as an empty one.
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Datos vehículo: ${data.datosVehiculo?.size ?: 0} registros")
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Reguladores: ${data.equipos?.reguladores?.size ?: 0}")
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Cilindros: ${data.equipos?.cilindros?.size ?: 0}")

                    // Skipped when data is null, so a response without data takes no extra space.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Datos principales del vehículo
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Mostrando SimcomVehiculoCard...")
                    // Shown whenever data is non-null, even if datosVehiculo is null or empty.
                    SimcomVehiculoCard(data)
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] ✅ SimcomVehiculoCard mostrada")

                    // Última revisión
                    data.ultimaRevision?.takeIf { it.isNotEmpty() }?.let {
                        // The takeIf check means both a null and an empty ultimaRevision skip this
                        // card. The card receives the whole data object, not just the revision.
                        Spacer(modifier = Modifier.height(16.dp))
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Mostrando SimcomUltimaRevisionCard...")
                        SimcomUltimaRevisionCard(data)
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] ✅ SimcomUltimaRevisionCard mostrada")
                    }

                    // Equipos adicionados
                    if (data.equipos?.reguladores?.isNotEmpty() == true ||
                        data.equipos?.cilindros?.isNotEmpty() == true ||
                        data.historicoRevisiones?.isNotEmpty() == true) run {
                        // The card appears if any one of the three collections has items; == true
                        // turns a null chain into false. Example: reguladores null, cilindros
                        // empty and historicoRevisiones with 2 items shows the card.
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Mostrando SimcomEquiposCard...")
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Reguladores a mostrar: ${data.equipos?.reguladores?.size ?: 0}")
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Cilindros a mostrar: ${data.equipos?.cilindros?.size ?: 0}")
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Historial de revisiones: ${data.historicoRevisiones?.size ?: 0}")
                        Spacer(modifier = Modifier.height(16.dp))
                        SimcomEquiposCard(data)
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] ✅ SimcomEquiposCard mostrada")
                    } else run {
                        // When all three are null or empty, nothing is emitted and only this log
                        // runs.
                        Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] No hay equipos ni historial para mostrar")
                    }
                } ?: run {
                    // The let block ends with a Log.d call, which returns an Int and never null,
                    // so this elvis branch runs only when data itself is null.
                    Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] Data de SICOM es nulo")
                }
                // Logged after the whole SICOM branch, whether or not any card was shown.
                Log.d("MenuConsultasActivity", "🔍 [UI-SICOM] === PROCESAMIENTO SICOM COMPLETADO ===")
            }

            // Resultado del cilindro
            cilindroResult?.let { cilindro ->
                Spacer(modifier = Modifier.height(16.dp))
                // A cylinder result renders after any SICOM cards, even when both are present.
                CilindroResultCard(cilindro)
            }

            // Chip result and history
            if (chipResult != null || chipHistory.isNotEmpty()) {
                // Shown when there is a current chip, a non-empty history, or both; chipResult may
                // still be null here and is passed through as is.
                Spacer(modifier = Modifier.height(16.dp))
                ChipResultCard(
                    chipResult,
                    chipHistory
                )
            }
        }
    }
}
