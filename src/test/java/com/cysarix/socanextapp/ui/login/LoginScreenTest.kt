package com.cysarix.socanextapp.ui.login

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.UserPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val rule = createComposeRule()
    private var exitos = 0

    @Before fun setUp() {
        TestBackend.start()
        rule.setContent { LoginScreen({}, {}, {}, { exitos++ }) }
    }

    private fun ingresar(usuario: String, clave: String) {
        if (usuario.isNotEmpty()) rule.onNodeWithText("Usuario").performTextInput(usuario)
        if (clave.isNotEmpty()) rule.onNodeWithText("Contraseña").performTextInput(clave)
        rule.onNodeWithText("Ingresar").performClick()
    }

    @Test fun directorLogsInAndSessionIsSaved() {
        ingresar("director", "Director#2024")
        rule.waitUntil(10_000) { exitos == 1 }
        val prefs = UserPreferences(ApplicationProvider.getApplicationContext())
        assertEquals(5, runBlocking { prefs.roleId.first() })
    }

    @Test fun wrongPasswordShowsServerError() {
        ingresar("director", "mala")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Usuario o contraseña incorrectos").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, exitos)
    }

    @Test fun emptyUserIsRefused() {
        ingresar("", "Director#2024")
        rule.onNodeWithText("Ingrese la entidad, el usuario y la contraseña").assertIsDisplayed()
        assertEquals(0, exitos)
    }
}
