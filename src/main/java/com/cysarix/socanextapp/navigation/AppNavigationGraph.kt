/*
 * Builds the app's navigation graph as a function value: invoke registers every destination on a
 * NavGraphBuilder, each with its own enter, exit, pop-enter and pop-exit transitions, and all
 * callbacks share the one NavHostController held by the class. The main flow runs from login to
 * the data-source picker and then to the query menu, and the certification screens receive their
 * ids as string path segments that are parsed to Int with 0 as the fallback. The workshop picker
 * hands its programa_id back through the savedStateHandle of the entry below it. The update routes
 * carry version data either as a raw query string or as URL-encoded JSON that Gson parses.
 */
package com.cysarix.socanextapp.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.cysarix.socanextapp.MainScreen
import com.cysarix.socanextapp.data.models.AppVersionInfo
import com.cysarix.socanextapp.ibutton.ui.components.IButtonReader
import com.cysarix.socanextapp.ui.certificacion.AsignarChipScreen
import com.cysarix.socanextapp.ui.certificacion.EditarVehiculoScreen
import com.cysarix.socanextapp.ui.certificacion.GestionarCoordenadasScreen
import com.cysarix.socanextapp.ui.certificacion.MenuCertificacionScreen
import com.cysarix.socanextapp.ui.certificacion.RegistrarVehiculoScreen
import com.cysarix.socanextapp.ui.certificacion.SeleccionarTallerScreen
import com.cysarix.socanextapp.ui.certificacion.VehiculosEquipoScreen
import com.cysarix.socanextapp.ui.certificacion.VentaChipsScreen
import com.cysarix.socanextapp.ui.consultas.MenuConsultasActivity
import com.cysarix.socanextapp.ui.login.LoginScreen
import com.cysarix.socanextapp.ui.login.SeleccionarFuenteDatosScreen
import com.cysarix.socanextapp.ui.profile.ProfileScreen
import com.cysarix.socanextapp.ui.update.UpdateScreen
import com.google.gson.Gson
import java.net.URLDecoder

// Constructor del grafo de navegación como clase explícita
internal class AppNavigationGraph(
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {

    /**
     * Implementing (NavGraphBuilder) -> Unit lets an instance be passed wherever a
     * NavGraphBuilder.() -> Unit graph builder is expected, because Kotlin treats the receiver and
     * parameter forms as interchangeable function types. Routes must be registered here before
     * navController can navigate to any of them.
     */
    override fun invoke(navGraph: NavGraphBuilder) {

        // Classic and Modern only host their screens; they read no arguments and wire no callbacks
        // to navController.
        navGraph.composable(AppScreen.Classic.route,
            enterTransition  = classicEnter,  exitTransition     = classicExit,
            popEnterTransition = classicPopEnter, popExitTransition = classicPopExit
        ) { MainScreen() }

        navGraph.composable(AppScreen.Modern.route,
            enterTransition   = modernEnter,  exitTransition     = modernExit,
            popEnterTransition  = modernPopEnter, popExitTransition  = modernPopExit
        ) { IButtonReader() }

        // The three open callbacks push on top of Login, so back returns to it. On success,
        // popUpTo Login inclusive removes Login from the stack, so back from the source picker
        // cannot reach it, and launchSingleTop stops a second success from stacking another
        // picker.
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
        ) { ProfileScreen(navController) }

        navGraph.composable(AppScreen.SeleccionarFuenteDatos.route,
            enterTransition   = seleccionarFuenteDatosEnter,
            exitTransition    = seleccionarFuenteDatosExit,
            popEnterTransition  = seleccionarFuenteDatosPopEnter,
            popExitTransition   = seleccionarFuenteDatosPopExit
        ) {
            // The chosen source becomes a path segment, so "integracion" navigates to
            // "menu_consultas/integracion".
            SeleccionarFuenteDatosScreen(
                onFuenteSeleccionada = { fuenteDatos -> navController.navigate("menu_consultas/$fuenteDatos") }
            )
        }

        // The type of fuenteDatos is inferred as a string from its default. The default
        // "integracion" applies when the segment is absent, and the Elvis fallback below covers a
        // null arguments bundle.
        navGraph.composable("menu_consultas/{fuenteDatos}",
            arguments          = listOf(navArgument("fuenteDatos") { defaultValue = "integracion" }),
            enterTransition    = menuConsultasEnter,
            exitTransition     = menuConsultasExit,
            popEnterTransition   = menuConsultasPopEnter,
            popExitTransition    = menuConsultasPopExit
        ) { backStackEntry ->
            val fuenteDatos = backStackEntry.arguments?.getString("fuenteDatos") ?: "integracion"
            MenuConsultasActivity(navController, fuenteDatos)
        }

        navGraph.composable(AppScreen.MenuCertificacion.route,
            enterTransition   = menuCertificacionEnter,
            exitTransition    = menuCertificacionExit,
            popEnterTransition  = menuCertificacionPopEnter,
            popExitTransition   = menuCertificacionPopExit
        ) {
            MenuCertificacionScreen(navController)
        }

        // The route's workshop reaches the screen as its arguments (tallerId as Int).
        navGraph.composable("asignar_chip/{tallerId}/{tallerNombre}",
            arguments          = listOf(navArgument("tallerId")  { type = NavType.StringType },
                navArgument("tallerNombre") { type = NavType.StringType }),
            enterTransition    = asignarChipEnter,
            exitTransition     = asignarChipExit,
            popEnterTransition   = asignarChipPopEnter,
            popExitTransition    = asignarChipPopExit
        ) { backStackEntry ->
            AsignarChipScreen(
                navController = navController,
                tallerId = backStackEntry.arguments?.getString("tallerId")?.toIntOrNull() ?: 0,
                tallerNombre = backStackEntry.arguments?.getString("tallerNombre") ?: ""
            )
        }

        // The id arrives as a string, so a segment such as "15" becomes 15 and a non-numeric one
        // such as "abc" becomes 0.
        navGraph.composable(
            AppScreen.VentaChips.route + "/{tallerId}",
            arguments          = listOf(navArgument("tallerId")  { type = NavType.StringType }),
            enterTransition    = ventaChipsEnter,
            exitTransition     = ventaChipsExit,
            popEnterTransition   = ventaChipsPopEnter,
            popExitTransition    = ventaChipsPopExit
        ){ backStackEntry ->
            VentaChipsScreen(navController, backStackEntry.arguments?.getString("tallerId")?.toIntOrNull() ?: 0)

        }

        // The initial id is the route's ventaIdDestino, else the programa_id that an earlier pick
        // stored on the entry below the picker.
        navGraph.composable(
            AppScreen.SeleccionarTaller.route + "?ventaIdDestino={ventaIdDestino}",
            arguments = listOf(navArgument("ventaIdDestino") { type = NavType.StringType; nullable = true; defaultValue = null }),
            enterTransition = seleccionarTallerEnter,
            exitTransition = seleccionarTallerExit,
            popEnterTransition = seleccionarTallerPopEnter,
            popExitTransition = seleccionarTallerPopExit
        ) { backStackEntry ->
            val fromProgramaId = backStackEntry.arguments?.getString("ventaIdDestino")
                ?: navController.previousBackStackEntry?.savedStateHandle?.get<Any>("programa_id")?.toString()
            // The callback first stores programaId on the entry below the picker, then opens
            // VentaChips while removing the picker. For example, with a stack of [A, Picker] it
            // sets programa_id on A and leaves [A, VentaChips]. The next time the picker is opened
            // from A, previousBackStackEntry is A, so the fallback above reads that id back.
            SeleccionarTallerScreen(
                onTallerSeleccionado = { tallerId, programaId ->
                    navController.previousBackStackEntry?.savedStateHandle?.set("programa_id", programaId)
                    navController.navigate(AppScreen.VentaChips.createRoute(tallerId)) {
                        // Popping to the picker's own destination id with inclusive set means back
                        // from VentaChips skips the picker and lands on the screen that opened it.
                        popUpTo(backStackEntry.destination.id) {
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
        ) { backStackEntry ->
            GestionarCoordenadasScreen(
                navController = navController,
                tallerId = backStackEntry.arguments?.getString("tallerId")?.toIntOrNull() ?: 0,
                tallerNombre = backStackEntry.arguments?.getString("tallerNombre") ?: "",
                onCoordenadasSeleccionadas = { }
            )
        }

        // Back does not pop. popUpTo the source picker, which is not inclusive, clears every entry
        // above it, launchSingleTop reuses the existing picker entry, and restoreState brings back
        // its saved state.
        navGraph.composable(AppScreen.EditarVehiculo.route,
            enterTransition   = editarVehiculoEnter,
            exitTransition    = editarVehiculoExit,
            popEnterTransition  = editarVehiculoPopEnter,
            popExitTransition   = editarVehiculoPopExit
        ) {
            // onNavigateToEquipos interpolates its values into the vehiculos_equipo route. For
            // example, idVeh 12 and placa ABC123 give "vehiculos_equipo/12/ABC123?vehiculoData="
            // followed by the JSON exactly as given.
            EditarVehiculoScreen(
                onBackClick       = { navController.navigate(AppScreen.SeleccionarFuenteDatos.route) { launchSingleTop = true; restoreState = true; popUpTo(AppScreen.SeleccionarFuenteDatos.route) } },
                onNavigateToEquipos = { idVeh, placa, vehiculoJson -> navController.navigate("vehiculos_equipo/$idVeh/$placa?vehiculoData=$vehiculoJson") }
            )
        }

        // Five path segments are required. The four ids are each parsed with toIntOrNull and fall
        // back to 0, and nomTaller falls back to an empty string.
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
        ) { backStackEntry ->
            val args = backStackEntry.arguments
            RegistrarVehiculoScreen(
                navController = navController,
                idProg = args?.getString("idProg")?.toIntOrNull() ?: 0,
                idEnt = args?.getString("idEnt")?.toIntOrNull() ?: 0,
                idTaller = args?.getString("idTaller")?.toIntOrNull() ?: 0,
                idEva = args?.getString("idEva")?.toIntOrNull() ?: 0,
                nomTaller = args?.getString("nomTaller") ?: ""
            )
        }

        // Unlike the other certification routes, idVeh and placa stay strings. vehiculoData is an
        // optional query argument that reaches the screen unparsed and may be null.
        navGraph.composable("vehiculos_equipo/{idVeh}/{placa}?vehiculoData={vehiculoData}",
            arguments          = listOf(navArgument("idVeh")       { type = NavType.StringType },
                navArgument("placa")       { type = NavType.StringType },
                navArgument("vehiculoData"){ type = NavType.StringType; nullable = true }),
            enterTransition    = vehiculosEquipoEnter,
            exitTransition     = vehiculosEquipoExit,
            popEnterTransition   = vehiculosEquipoPopEnter,
            popExitTransition    = vehiculosEquipoPopExit
        ) { backStackEntry ->
            VehiculosEquipoScreen(
                navController = navController,
                idVeh = backStackEntry.arguments?.getString("idVeh") ?: "",
                placa = backStackEntry.arguments?.getString("placa") ?: "",
                vehiculoData = backStackEntry.arguments?.getString("vehiculoData")
            )
        }

        // versionInfo defaults to null, so plain "update" opens the screen with no version data.
        // Otherwise the raw query string is passed through unparsed.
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

        // Here the version data travels as a JSON path segment and is turned into an
        // AppVersionInfo before the screen is built.
        navGraph.composable("update_screen/{versionInfoJson}",
            arguments          = listOf(navArgument("versionInfoJson") { type = NavType.StringType }),
            enterTransition    = updateScreenEnter, exitTransition     = updateScreenExit,
            popEnterTransition   = updateScreenPopEnter, popExitTransition  = updateScreenPopExit
        ) { backStackEntry ->
            val encoded     = backStackEntry.arguments?.getString("versionInfoJson") ?: ""
            // URLDecoder turns %XX escapes back into characters and '+' into a space; for example
            // "%7B%7D" becomes "{}".
            val decodedJson = URLDecoder.decode(encoded, "UTF-8")
            // An empty string, which is what a missing argument produces above, makes Gson return
            // null, while malformed JSON throws JsonSyntaxException during composition.
            val versionInfo = Gson().fromJson(decodedJson, AppVersionInfo::class.java)
            UpdateScreen(navController = navController, versionInfo = versionInfo)
        }
    }
}
