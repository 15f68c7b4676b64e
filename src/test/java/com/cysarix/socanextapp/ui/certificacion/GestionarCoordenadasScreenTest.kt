/*
 * Tests GestionarCoordenadasScreen for workshop 12 against the test backend. Each test uses a
 * pending coordinate created through the API with a unique alias. The screen is hosted as the
 * start destination with default route arguments, so it gets its workshop without a navigate call.
 * The director approves or deletes a coordinate, and the result is checked on screen and, for
 * deletion, on the server. The inspector is expected to see no management actions.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.navigation.AppScreen
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GestionarCoordenadasScreenTest {
    @get:Rule val compose = createComposeRule()

    @Before fun backend() = TestBackend.start()

    @After fun limpiar() = borrarCreadas()

    /**
     * Default argument values supply what navigation would normally pass. The screen reads both
     * back as strings and parses the workshop ID with toInt.
     */
    private fun mostrarTaller(tallerId: Int, nombre: String) = compose.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = AppScreen.TallerCoordenadas.route) {
            composable(
                AppScreen.TallerCoordenadas.route,
                arguments = listOf(
                    navArgument("tallerId") { defaultValue = "$tallerId" },
                    navArgument("tallerNombre") { defaultValue = nombre }
                )
            ) { entry ->
                GestionarCoordenadasScreen(
                    navController,
                    entry.arguments!!.getString("tallerId")!!.toInt(),
                    entry.arguments!!.getString("tallerNombre")!!,
                    onCoordenadasSeleccionadas = {}
                )
            }
        }
    }

    @Test
    fun directorApruebaUnaPendienteYPasaAAprobadas() {
        iniciarSesion("director", "Director#2024")
        val alias = "Gestion-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarTaller(12, "Taller GNV Norte")

        compose.irAFila(alias)
        compose.onNode(enFila(alias, "Pendiente")).assertExists()
        compose.pulsar(enFila(alias, "Aprobar"))

        // Once the approved section shows, the row is scrolled to again and must read Aprobada
        // with a 100 m radius.
        compose.esperar(hasText("Coordenadas aprobadas"))
        compose.irAFila(alias)
        compose.onNode(enFila(alias, "Aprobada")).assertExists()
        compose.onNode(enFila(alias, "Radio: 100 m")).assertExists()
    }

    @Test
    fun directorEliminaUnaCoordenadaEnElServidor() {
        iniciarSesion("director", "Director#2024")
        val alias = "GestionEliminar-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarTaller(12, "Taller GNV Norte")

        compose.irAFila(alias)
        compose.pulsar(enFila(alias, "Editar"))
        compose.pulsar(hasText("Eliminar Coordenadas"))
        // The dialog ancestor separates the confirm button from the "Eliminar Coordenadas" button
        // pressed just before.
        compose.pulsar(hasText("Eliminar") and hasAnyAncestor(isDialog()))

        // Waits until no node shows the alias, then confirms the backend no longer holds it.
        compose.esperar(hasText(alias), presente = false)
        assertNull(coordenadaDelTaller(12, alias))
    }

    @Test
    fun inspectorNoVeAccionesDeGestion() {
        iniciarSesion("inspector", "Inspector#2024")
        val alias = "Inspector-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarTaller(12, "Taller GNV Norte")

        compose.irAFila(alias)
        // Checked only after the row is in view, so zero matches mean the actions are absent and
        // not just not yet composed.
        compose.onAllNodesWithText("Aprobar").assertCountEquals(0)
        compose.onAllNodesWithText("Editar").assertCountEquals(0)
        compose.onAllNodesWithText("Rechazar").assertCountEquals(0)
    }
}
