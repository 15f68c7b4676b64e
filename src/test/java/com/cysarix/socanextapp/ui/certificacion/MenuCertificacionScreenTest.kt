/*
 * Tests MenuCertificacionScreen, hosted alone in a NavHost, against the test backend. It covers
 * the workshop list and its search, registering a coordinate through the dialog, and two refused
 * latitudes. It also covers the director's approve, reject, edit-radius and delete actions on a
 * pending coordinate opened through "Ver coordenadas". Each management test first creates its own
 * pending coordinate in workshop 12 with a nanoTime alias, and the @After hook deletes whatever
 * was recorded in creadas. The inspector test expects none of the management buttons.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.navigation.AppScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MenuCertificacionScreenTest {
    @get:Rule val compose = createComposeRule()

    @Before fun backend() = TestBackend.start()

    @After fun limpiar() = borrarCreadas()

    private fun mostrarMenu() = compose.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = AppScreen.MenuCertificacion.route) {
            composable(AppScreen.MenuCertificacion.route) { MenuCertificacionScreen(navController) }
        }
    }

    private fun abrirTaller(nombre: String) {
        // A row is the node with the name or any node below it, so this presses the button on that
        // workshop's own card.
        compose.pulsar(enFila(nombre, "Ver coordenadas"))
    }

    /**
     * Matches a text field by its label. Requiring a set-text action skips plain text nodes with
     * the same words.
     */
    private fun campo(etiqueta: String) = compose.onNode(hasSetTextAction() and hasText(etiqueta))

    /**
     * Restricts matches to dialogs, where buttons such as Registrar or Rechazar repeat words that
     * also appear in the list behind them.
     */
    private fun enDialogo(texto: String) = hasText(texto) and hasAnyAncestor(isDialog())

    @Test
    fun listaLosTalleresYLaBusquedaLosFiltra() {
        iniciarSesion("director", "Director#2024")
        mostrarMenu()

        compose.esperarTexto("Taller GNV Sur")
        compose.onNode(hasText("Taller GNV Centro")).assertExists()
        compose.onNode(hasText("Taller GNV Norte")).assertExists()

        // Lowercase "norte" is expected to keep Taller GNV Norte, so the filter is expected to
        // ignore case. Centro disappearing marks the filter as applied.
        campo("Busca por nombre, ciudad, dirección...").performTextReplacement("norte")
        compose.esperar(hasText("Taller GNV Centro"), presente = false)
        compose.onNode(hasText("Taller GNV Norte")).assertExists()
        compose.onAllNodesWithText("Taller GNV Sur").assertCountEquals(0)
    }

    @Test
    fun registraUnaCoordenadaQueQuedaPendiente() {
        iniciarSesion("director", "Director#2024")
        val alias = "Entrada-${System.nanoTime()}"
        mostrarMenu()
        compose.pulsar(enFila("Taller GNV Centro", "Registrar coordenada"))

        campo("Alias").performTextReplacement(alias)
        campo("Latitud").performTextReplacement("4.60971")
        campo("Longitud").performTextReplacement("-74.08175")
        compose.pulsar(enDialogo("Registrar"))
        compose.esperarTexto("Coordenadas registradas exitosamente")
        // Read back from workshop 11, the ID this test expects for Taller GNV Centro. The stored
        // strings must equal what was typed, and the ID goes into creadas for cleanup.
        val registrada = coordenadaDelTaller(11, alias)!!.also { creadas += it.id }
        assertEquals("4.60971" to "-74.08175", registrada.latitud to registrada.longitud)
        compose.pulsar(enDialogo("Aceptar"))

        abrirTaller("Taller GNV Centro")
        compose.esperar(enFila(alias, "Pendiente"))
    }

    @Test
    fun unaLatitudNoNumericaSeRechazaConElDetalleDelError() {
        iniciarSesion("director", "Director#2024")
        mostrarMenu()
        compose.pulsar(enFila("Taller GNV Centro", "Registrar coordenada"))

        campo("Alias").performTextReplacement("Mala")
        campo("Latitud").performTextReplacement("abc")
        campo("Longitud").performTextReplacement("-74.08175")
        compose.pulsar(enDialogo("Registrar"))

        compose.esperarTexto("No se pudieron convertir las coordenadas a números válidos")
        // Besides the message, the error detail is expected to name its type.
        compose.onNode(hasText("Tipo: CARACTERES_ESPECIALES")).assertExists()
    }

    @Test
    fun unaLatitudEnGradosSeRechazaAntesDeEnviarla() {
        iniciarSesion("director", "Director#2024")
        mostrarMenu()
        compose.pulsar(enFila("Taller GNV Centro", "Registrar coordenada"))

        campo("Alias").performTextReplacement("Grados")
        // Degrees-and-minutes notation must also fail the conversion to a number.
        campo("Latitud").performTextReplacement("4°36'")
        campo("Longitud").performTextReplacement("-74.08175")
        compose.pulsar(enDialogo("Registrar"))

        compose.esperarTexto("No se pudieron convertir las coordenadas a números válidos")
    }

    @Test
    fun elDirectorApruebaUnaPendiente() {
        iniciarSesion("director", "Director#2024")
        val alias = "Aprobar-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarMenu()
        abrirTaller("Taller GNV Norte")

        compose.pulsar(enFila(alias, "Aprobar"))

        compose.esperar(enFila(alias, "Aprobada"))
        // autorizado 1 is what the backend holds for the approved coordinate.
        assertEquals(1, coordenadaDelTaller(12, alias)!!.autorizado)
    }

    @Test
    fun elDirectorRechazaConMotivo() {
        iniciarSesion("director", "Director#2024")
        val alias = "Rechazar-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarMenu()
        abrirTaller("Taller GNV Norte")

        // Rejecting goes through the Gestionar dialog, which takes a reason. The row is then
        // expected to show that reason after "RECHAZADA:".
        compose.pulsar(enFila(alias, "Gestionar"))
        campo("Motivo de rechazo").performTextReplacement("fuera del predio")
        compose.pulsar(enDialogo("Rechazar"))

        compose.esperar(enFila(alias, "Rechazada"))
        compose.onNode(enFila(alias, "RECHAZADA: fuera del predio")).assertExists()
    }

    @Test
    fun elDirectorEditaElRadio() {
        iniciarSesion("director", "Director#2024")
        val alias = "Editar-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarMenu()
        abrirTaller("Taller GNV Norte")

        compose.pulsar(enFila(alias, "Editar"))
        campo("Radio Permitido").performTextReplacement("150")
        compose.pulsar(hasText("Guardar Cambios"))

        compose.esperar(enFila(alias, "Radio: 150 m"))
        // Both the row and the backend must show the new 150 m radius.
        assertEquals(150, coordenadaDelTaller(12, alias)!!.radioPermitido)
    }

    @Test
    fun elDirectorEliminaUnaCoordenada() {
        iniciarSesion("director", "Director#2024")
        val alias = "Eliminar-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarMenu()
        abrirTaller("Taller GNV Norte")

        compose.pulsar(enFila(alias, "Editar"))
        compose.pulsar(hasText("Eliminar Coordenadas"))
        compose.pulsar(enDialogo("Eliminar"))

        compose.esperar(hasText(alias), presente = false)
        assertEquals(null, coordenadaDelTaller(12, alias))
    }

    @Test
    fun elInspectorNoVeAprobarRechazarNiEditar() {
        iniciarSesion("inspector", "Inspector#2024")
        val alias = "Inspector-${System.nanoTime()}"
        coordenadaPendiente(12, alias)
        mostrarMenu()
        abrirTaller("Taller GNV Norte")

        compose.esperar(enFila(alias, "Pendiente"))
        // Checked once the inspector's row shows Pendiente, so the absence is not just a list
        // still loading.
        listOf("Aprobar", "Rechazar", "Gestionar", "Editar").forEach {
            compose.onAllNodesWithText(it).assertCountEquals(0)
        }
    }
}
