/*
 * Renders LoginScreen alone and checks its two failure paths: a wrong password answered by
 * TestBackend, and an empty user refused on screen. The success callback counts calls in exitos,
 * and both tests require it to stay at zero. ingresar types only the fields it is given, so an
 * empty string leaves that field blank.
 */
package com.cysarix.socanextapp.ui.login

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cysarix.socanextapp.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
/** The branches the login rests on; the login itself runs through MainActivity in SessionFlowTest. */
class LoginScreenTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Counts calls to LoginScreen's fourth callback, the only one of the four that does anything
     * here.
     */
    private var exitos = 0

    @Before fun setUp() {
        TestBackend.start()
        rule.setContent { LoginScreen({}, {}, {}, { exitos++ }) }
    }

    private fun ingresar(usuario: String, clave: String) {
        // An empty argument skips typing, so the field keeps no text at all.
        if (usuario.isNotEmpty()) rule.onNodeWithText("Usuario").performTextInput(usuario)
        if (clave.isNotEmpty()) rule.onNodeWithText("Contraseña").performTextInput(clave)
        rule.onNodeWithText("Ingresar").performClick()
    }

    @Test fun wrongPasswordShowsServerError() {
        ingresar("director", "mala")
        // Waits up to 10 seconds, since this message only comes after the backend answers.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Usuario o contraseña incorrectos").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, exitos)
    }

    @Test fun emptyUserIsRefused() {
        ingresar("", "Director#2024")
        // Asserted without polling, so the refusal must already show once the UI is idle after the
        // click.
        rule.onNodeWithText("Ingrese la entidad, el usuario y la contraseña").assertIsDisplayed()
        assertEquals(0, exitos)
    }
}
