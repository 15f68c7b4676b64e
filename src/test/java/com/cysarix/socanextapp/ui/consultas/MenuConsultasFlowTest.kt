/*
 * Drives the whole app from a logged-out start: it logs in as director, picks the Integración data
 * source, then opens each of the consultas top bar's two actions, pressing back in between. Every
 * step waits for text from the next screen, so a navigation that never happens fails as a timeout
 * in esperarTexto rather than as a missing node.
 */
package com.cysarix.socanextapp.ui.consultas

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.MainActivity
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consultas top bar as MainActivity joins it: its actions open the vehicle and chip sale screens. */
@RunWith(RobolectricTestRunner::class)
class MenuConsultasFlowTest {
    /**
     * The empty rule sets no content itself; the Compose hierarchy it queries is the one
     * MainActivity sets when ActivityScenario launches it.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Polls for up to 15 seconds until at least one node shows exactly this text; on timeout
     * waitUntil throws and the test fails.
     */
    private fun esperarTexto(texto: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun topBarOpensEditarVehiculoAndVentaDeChips() {
        TestBackend.start()
        // Logs out before launching, so the activity is expected to open on the login screen that
        // the next wait looks for.
        runBlocking { UserPreferences(ApplicationProvider.getApplicationContext()).logout() }
        val escenario = ActivityScenario.launch(MainActivity::class.java)
        esperarTexto("Iniciar Sesión")
        rule.onNodeWithText("Usuario").performTextInput("director")
        rule.onNodeWithText("Contraseña").performTextInput("Director#2024")
        rule.onNodeWithText("Ingresar").performClick()
        esperarTexto("Seleccionar Fuente de Datos")
        rule.onNodeWithText("Integración").performClick()
        esperarTexto("Fuente: Integración")

        rule.onNodeWithContentDescription("Editar vehículo").performClick()
        esperarTexto("Placa o VIN")
        // Back is sent through the activity's own dispatcher inside onActivity, which runs it on
        // the activity's thread.
        escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting for the consultas header confirms back returned there before the second top bar
        // action is looked up.
        esperarTexto("Fuente: Integración")
        rule.onNodeWithContentDescription("Venta de chips").performClick()
        esperarTexto("Buscar taller")
    }
}
