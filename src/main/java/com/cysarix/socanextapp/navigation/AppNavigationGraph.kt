package com.cysarix.socanextapp.navigation

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.cysarix.socanextapp.data.models.AppVersionInfo
import com.cysarix.socanextapp.ui.update.UpdateScreen
import com.google.gson.Gson
import java.net.URLDecoder

// Constructor del grafo de navegación como clase explícita
internal class AppNavigationGraph(
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {

    /**
     * Registers every destination on the given builder. Because the class is a function type, an
     * instance can be passed wherever a NavGraphBuilder lambda is expected.
     */
    override fun invoke(navGraph: NavGraphBuilder) {

        navGraph.composable(AppScreen.Classic.route,
            enterTransition  = classicEnter,  exitTransition     = classicExit,
            popEnterTransition = classicPopEnter, popExitTransition = classicPopExit
        ) { ClassicLoginScreen() }

        navGraph.composable(AppScreen.Modern.route,
            enterTransition   = modernEnter,  exitTransition     = modernExit,
            popEnterTransition  = modernPopEnter, popExitTransition  = modernPopExit
        ) { ModernLoginScreen() }

        // A successful login pops Login inclusively, so Back from the data-source picker cannot
        // return to the login form. launchSingleTop prevents a repeated success callback from
        // stacking a second picker.
        navGraph.composable(AppScreen.Login.route,
            enterTransition   = loginEnter,  exitTransition     = loginExit,
            popEnterTransition  = loginPopEnter, popExitTransition  = loginPopExit
        ) { LoginScreen(
            onOpenClassicUi = { navController.navigate(AppScreen.Classic.route) },
            onOpenModernUi  = { navController.navigate(AppScreen.Modern.route) },
            onOpenProfile   = { navController.navigate(AppScreen.Profile.route) },
            onLoginSuccess  = { navController.navigate(AppScreen.SeleccionarFuenteDatos.route) { popUpTo(AppScreen.Login.route) { inclusive = true }; launchSingleTop = true } }
        ) }

        navGraph.composable(AppScreen.Profile.route,
            enterTransition   = profileEnter, exitTransition     = profileExit,
            popEnterTransition  = profilePopEnter, popExitTransition  = profilePopExit
        ) { ProfileScreen() }

        navGraph.composable(AppScreen.SeleccionarFuenteDatos.route,
            enterTransition   = seleccionarFuenteDatosEnter,
            exitTransition    = seleccionarFuenteDatosExit,
            popEnterTransition  = seleccionarFuenteDatosPopEnter,
            popExitTransition   = seleccionarFuenteDatosPopExit
        ) {
            // The chosen source is placed raw into the path, so it must not contain '/', '?' or
            // '#'. Otherwise it no longer matches menu_consultas/{fuenteDatos}.
            SeleccionarFuenteDatosScreen(
                onFuenteSeleccionada = { fuenteDatos -> navController.navigate("menu_consultas/$fuenteDatos") }
            )
        }

        // "integracion" is both the declared default and the fallback when the bundle has no
        // string. The screen therefore always gets a non-null source.
        navGraph.composable("menu_consultas/{fuenteDatos}",
            arguments          = listOf(navArgument("fuenteDatos") { defaultValue = "integracion" }),
            enterTransition    = menuConsultasEnter,
            exitTransition     = menuConsultasExit,
            popEnterTransition   = menuConsultasPopEnter,
            popExitTransition    = menuConsultasPopExit
        ) { backStackEntry ->
            val fuenteDatos = backStackEntry.arguments?.getString("fuenteDatos") ?: "integracion"
            // Back does not pop this entry. It navigates to the picker and pops down to it
            // (non-inclusive), which clears everything above it and reuses that entry instead of
            // adding another.
            MenuConsultasScreen(
                fuenteDatos      = fuenteDatos,
                onBackClick      = { navController.navigate(AppScreen.SeleccionarFuenteDatos.route) { launchSingleTop = true; restoreState; popUpTo(AppScreen.SeleccionarFuenteDatos.route) } },
                onNavigateToTallerDesdeVentaId = { ventaId -> navController.navigate("seleccionar_taller?ventaIdDestino=$ventaId") },
                onNavigateToMenuCertificacion  = { navController.navigate(AppScreen.MenuCertificacion.route) },
                onNavigateToEditarVehiculo     = { navController.navigate(AppScreen.EditarVehiculo.route) },
                onNavigateToVentaChips = { tallerId, _, _ ->
                    navController.navigate(AppScreen.SeleccionarTaller.createRoute(tallerId)) },
                viewModel        = hiltViewModel()
            )
        }

        navGraph.composable(AppScreen.MenuCertificacion.route,
            enterTransition   = menuCertificacionEnter,
            exitTransition    = menuCertificacionExit,
            popEnterTransition  = menuCertificacionPopEnter,
            popExitTransition   = menuCertificacionPopExit
        ) {
            // The workshop name and ids are placed unencoded into path segments, so a name
            // containing '/' breaks route matching.
            MenuCertificacionScreen(
                onNavigateToTallerCoordenadas = { tallerId, tallerNombre ->
                    navController.navigate("taller_coordenadas/$tallerId/$tallerNombre") },
                onNavigateToRegistrarVehiculo = { idProg, idEnt, idTaller, idEva, nomTaller ->
                    navController.navigate("registrar_vehiculo/$idProg/$idEnt/$idTaller/$idEva/$nomTaller") },
                onBackClick      = { navController.navigate(AppScreen.SeleccionarFuenteDatos.route) { launchSingleTop = true; restoreState; popUpTo(AppScreen.SeleccionarFuenteDatos.route) } },
                onNavigateToAsignarChip = { tallerId, tallerNombre ->
                    navController.navigate("asignar_chip/$tallerId/$tallerNombre") }
            )
        }

        // The screen gets only a view model. Because hiltViewModel() is scoped to this back stack
        // entry, tallerId and tallerNombre reach it through that entry's saved state.
        navGraph.composable("asignar_chip/{tallerId}/{tallerNombre}",
            arguments          = listOf(navArgument("tallerId")  { type = NavType.StringType },
                navArgument("tallerNombre") { type = NavType.StringType }),
            enterTransition    = asignarChipEnter,
            exitTransition     = asignarChipExit,
            popEnterTransition   = asignarChipPopEnter,
            popExitTransition    = asignarChipPopExit
        ) {
            AsignarChipSimScreen(
                onBackClick = { navController.popBackStack() },
                viewModel = hiltViewModel()
            )
        }

        navGraph.composable(
            AppScreen.VentaChips.route + "/{tallerId}",
            arguments          = listOf(navArgument("tallerId")  { type = NavType.StringType }),
            enterTransition    = ventaChipsEnter,
            exitTransition     = ventaChipsExit,
            popEnterTransition   = ventaChipsPopEnter,
            popExitTransition    = ventaChipsPopExit
        ){
            VentaChipsScreen(
                vehiculoData         = null,
                onBackClick          = { navController.popBackStack() },
                onNavigateToDetalle  = { ventaId -> },
                onNavigateToRegistrovv   = { ventaId -> }
            )

        }

        // programa_id is read from this entry's own saved state. It is null unless a screen above
        // has stored it there.
        navGraph.composable(
            AppScreen.SeleccionarTaller.route,
            enterTransition = seleccionarTallerEnter,
            exitTransition = seleccionarTallerExit,
            popEnterTransition = seleccionarTallerPopEnter,
            popExitTransition = seleccionarTallerPopExit
        ) { backStackEntry ->
            val fromProgramaId = backStackEntry.savedStateHandle.get<String>("programa_id")
            // programa_id is written to the entry below the picker before navigating. That entry
            // survives the inclusive pop, so the value outlives the picker.
            SeleccionarTallerScreen(
                onTallerSeleccionado = { tallerId, programaId ->
                    navController.previousBackStackEntry?.savedStateHandle?.set("programa_id", programaId)
                    navController.navigate(AppScreen.VentaChips.createRoute(tallerId)) {
                        // Removes the picker itself, so Back from VentaChips skips it.
                        popUpTo(AppScreen.SeleccionarTaller.route) {
                            inclusive = true
                        }
                    }
                },
                onBackClick = { navController.popBackStack() },
                ventaIdInicial = fromProgramaId
            )
        }

        // --- COORDENADAS TALLER ---
        navGraph.composable("taller_coordenadas/{tallerId}/{tallerNombre}",
            arguments          = listOf(navArgument("tallerId")   { type = NavType.StringType },
                navArgument("tallerNombre") { type = NavType.StringType }),
            enterTransition    = tallerCoordenadasEnter,
            exitTransition     = tallerCoordenadasExit,
            popEnterTransition   = tallerCoordenadasPopEnter,
            popExitTransition    = tallerCoordenadasPopExit
        ) {
            // Like asignar_chip, the path arguments are delivered to the view model through the
            // entry's saved state.
            TallerCoordenadasSimScreen(
                onBackClick = { navController.popBackStack() },
                viewModel   = hiltViewModel()
            )
        }

        navGraph.composable(AppScreen.EditarVehiculo.route,
            enterTransition   = editarVehiculoEnter,
            exitTransition    = editarVehiculoExit,
            popEnterTransition  = editarVehiculoPopEnter,
            popExitTransition   = editarVehiculoPopExit
        ) {
            // vehiculoJson goes into the query string as given. Any '&', '#' or '?' in it must
            // already be percent-encoded, or the value is cut short.
            EditarVehiculoScreen(
                onBackClick       = { navController.navigate(AppScreen.SeleccionarFuenteDatos.route) { launchSingleTop = true; restoreState; popUpTo(AppScreen.SeleccionarFuenteDatos.route) } },
                onNavigateToEquipos = { idVeh, placa, vehiculoJson -> navController.navigate("vehiculos_equipo/$idVeh/$placa?vehiculoData=$vehiculoJson") }
            )
        }

        navGraph.composable("registrar_vehiculo/{idProg}/{idEnt}/{idTaller}/{idEva}/{nomTaller}",
            arguments          = listOf(navArgument("idProg")   { type = NavType.StringType },
                navArgument("idEnt")    { type = NavType.StringType },
                navArgument("idTaller") { type = NavType.StringType },
                navArgument("idEva")    { type = NavType.StringType },
                navArgument("nomTaller"){ type = NavType.StringType }),
            enterTransition    = registrarVehiculoEnter,
            exitTransition     = registrarVehiculoExit,
            popEnterTransition   = registrarVehiculoPopEnter,
            popExitTransition    = registrarVehiculoPopExit
        ) {
            RegistrarVehiculoScreen(onBackClick = { navController.popBackStack() })
        }

        navGraph.composable("vehiculos_equipo/{idVeh}/{placa}?vehiculoData={vehiculoData}",
            arguments          = listOf(navArgument("idVeh")       { type = NavType.StringType },
                navArgument("placa")       { type = NavType.StringType },
                navArgument("vehiculoData"){ type = NavType.StringType; nullable = true }),
            enterTransition    = vehiculosEquipoEnter,
            exitTransition     = vehiculosEquipoExit,
            popEnterTransition   = vehiculosEquipoPopEnter,
            popExitTransition    = vehiculosEquipoPopExit
        ) {
            // All four values are interpolated without encoding, so none may contain '&', '?' or
            // '#'.
            VehiculosEquipoScreen(onBackClick   = { navController.popBackStack() }, onNavigateToVentaChips = { tallerId, idChip, programaId, serie ->
                navController.navigate("ventaChips/$tallerId?idChip=$idChip&programaId=$programaId&serie=$serie")
            })
        }

        // versionInfo is optional and defaults to null, and UpdateScreen receives the raw string.
        // The update_screen route instead hands it an already-parsed AppVersionInfo.
        navGraph.composable("update?versionInfo={versionInfo}",
            arguments          = listOf(navArgument("versionInfo") { type = NavType.StringType; nullable = true; defaultValue = null }),
            enterTransition    = updateEnter, exitTransition    = updateExit,
            popEnterTransition   = updatePopEnter, popExitTransition  = updatePopExit
        ) { backStackEntry ->
            UpdateScreen(
                navController = navController,
                versionInfo   = backStackEntry.arguments?.getString("versionInfo")
            )
        }

        navGraph.composable("update_screen/{versionInfoJson}",
            arguments          = listOf(navArgument("versionInfoJson") { type = NavType.StringType }),
            enterTransition    = updateScreenEnter, exitTransition     = updateScreenExit,
            popEnterTransition   = updateScreenPopEnter, popExitTransition  = updateScreenPopExit
        ) { backStackEntry ->
            val encoded     = backStackEntry.arguments?.getString("versionInfoJson") ?: ""
            // URLDecoder also turns '+' into a space, so a literal '+' in the JSON must arrive as
            // %2B.
            val decodedJson = URLDecoder.decode(encoded, "UTF-8")
            // Malformed JSON makes Gson throw JsonSyntaxException here, during composition of this
            // destination.
            val versionInfo = Gson().fromJson(decodedJson, AppVersionInfo::class.java)
            UpdateScreen(navController = navController, versionInfo = versionInfo)
        }
    }
}
