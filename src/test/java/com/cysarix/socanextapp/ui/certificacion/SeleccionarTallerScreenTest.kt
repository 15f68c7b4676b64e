/*
 * Renders SeleccionarTallerScreen alone under a Director session. It waits for the entity's
 * workshops to load, filters them by search text, and checks that the callback receives the chosen
 * workshop's id and program.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeleccionarTallerScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun sesion() = iniciarSesionDirector()

    @Test
    fun buscaYEligeUnTallerDeLaEntidad() {
        var elegido: Pair<Int, String>? = null
        rule.setContent {
            SeleccionarTallerScreen(onTallerSeleccionado = { id, prog -> elegido = id to prog }, onBackClick = {})
        }
        // The list comes from the backend, so the test polls for up to 10 seconds.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Taller GNV Centro")).fetchSemanticsNodes().isNotEmpty() }

        // The lowercase query "norte" must still match "Taller GNV Norte" and must hide Taller GNV
        // Centro.
        rule.onNodeWithText("Buscar taller").performTextInput("norte")
        rule.waitForIdle()
        assert(rule.onAllNodes(hasText("Taller GNV Centro")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Taller GNV Norte").performClick()

        // For this workshop the callback receives id 12 and program "12".
        assertEquals(12 to "12", elegido)
    }
}
