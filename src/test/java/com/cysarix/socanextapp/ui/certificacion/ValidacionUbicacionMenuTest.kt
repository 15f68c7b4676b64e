/*
 * Hosts MenuCertificacionScreen in a small NavHost whose other destinations are plain text
 * placeholders, so the tests can see where the menu navigates and with which arguments. preparar
 * logs in, grants location permissions and plants a last known GPS fix. It then waits for the
 * workshop list and filters it down to Taller GNV Centro. validarUbicacion opens that workshop's
 * coordinates, picks the approved point and waits for the computed distance. Each test then
 * follows one branch: chip assignment, chip sale, or registering a coordinate from the current
 * position.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.navigation.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** El Director, a 40 m de la coordenada aprobada del taller 11 (radio 100), desde el menú de certificación. */
@RunWith(RobolectricTestRunner::class)
class ValidacionUbicacionMenuTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Assigned inside setContent, so it can be read only after composition.
     */
    private lateinit var navController: NavHostController

    @Before
    fun preparar() {
        iniciarSesionDirector()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 4.6098 + 40 / 110_580.0; longitude = -74.0817 }
        )
        compose.setContent {
            navController = rememberNavController()
            NavHost(navController, startDestination = AppScreen.MenuCertificacion.route) {
                composable(AppScreen.MenuCertificacion.route) { MenuCertificacionScreen(navController) }
                composable(AppScreen.AsignarChip.route) { Text("Pantalla asignar") }
                composable(AppScreen.VentaChips.route + "/{tallerId}") { Text("Pantalla venta") }
            }
        }
        esperar("Taller GNV Centro")
        // At this point the search box is the only editable node, so it can be matched by its
        // set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("Centro")
    }

    private fun esperar(texto: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // Robolectric's default screen is small; a semantics click reaches buttons laid out past its edge.
    // (Width/height qualifiers would freeze the register dialog's text fields: robolectric#8460.)
    private fun pulsar(texto: String) = compose.onNodeWithText(texto).performSemanticsAction(SemanticsActions.OnClick)

    private fun validarUbicacion() {
        compose.onNodeWithText("Ver coordenadas").performClick()
        esperar("Entrada principal")
        compose.onNodeWithText("Entrada principal").performClick()
        // The 40 m offset is shown as a whole number of metres.
        esperar("Distancia: 40 metros")
    }

    @Test
    fun asignarChipsAbreLaAsignacionDelTaller() {
        validarUbicacion()
        // Confirming the location is what shows "Asignar chips".
        pulsar("Confirmar Ubicación")
        pulsar("Asignar chips")
        esperar("Pantalla asignar")
        val destino = navController.currentBackStackEntry!!
        // The route carries tallerId and tallerNombre as string arguments.
        assertEquals("11", destino.arguments?.getString("tallerId"))
        assertEquals("Taller GNV Centro", destino.arguments?.getString("tallerNombre"))
    }

    @Test
    fun ventaAbreLaVentaDelTaller() {
        validarUbicacion()
        pulsar("Venta de chips")
        pulsar("Venta")
        esperar("Pantalla venta")
        // The sale route carries the workshop id as its {tallerId} path segment.
        assertEquals("11", navController.currentBackStackEntry!!.arguments?.getString("tallerId"))
    }

    @Test
    fun usarUbicacionActualLlenaLaCoordenadaARegistrar() {
        compose.onNodeWithText("Ver coordenadas").performClick()
        esperar("Entrada principal")
        compose.onNodeWithText("Registrar coordenada").performClick()
        compose.onNodeWithText("Usar ubicación actual").performClick()
        // "Usar ubicación actual" fills the planted fix with six decimals: 4.6098 + 0.000362 gives
        // 4.610162, and the longitude is unchanged.
        esperar("4.610162")
        compose.onNodeWithText("-74.081700").assertExists()
    }
}
