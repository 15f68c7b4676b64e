package com.cysarix.socanextapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonViewModelFactory
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import com.cysarix.socanextapp.ui.certificacion.esperar
import com.cysarix.socanextapp.ui.certificacion.esperarTexto
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The session jobs as the app joins them: MainActivity -> AppNavigation -> the graph's screens. */
@RunWith(RobolectricTestRunner::class)
class SessionFlowTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val prefs = UserPreferences(ApplicationProvider.getApplicationContext())

    // The DataStore outlives a test in this JVM: each test starts logged out.
    @Before fun setUp() {
        TestBackend.start()
        runBlocking { prefs.logout() }
    }

    // Moves the paused main looper's clock on while it waits, so the view models' delays run.
    private fun esperarTexto(texto: String) = rule.esperarTexto(texto)

    private fun iniciarConSesion(): ActivityScenario<MainActivity> {
        val login = runBlocking { ApiClient.apiService.login(LoginRequest("3", "director", "Director#2024")).body()!! }
        runBlocking { prefs.saveLoginData(login) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test fun loginLeadsToSourcePickerAndIntegracionOpensConsultas() {
        ActivityScenario.launch(MainActivity::class.java)
        esperarTexto("Iniciar Sesión")
        rule.onNodeWithText("Usuario").performTextInput("director")
        rule.onNodeWithText("Contraseña").performTextInput("Director#2024")
        rule.onNodeWithText("Ingresar").performClick()
        esperarTexto("Seleccionar Fuente de Datos")
        rule.onNodeWithText("Integración").performClick()
        esperarTexto("Fuente: Integración")
    }

    @Test @Config(shadows = [ShadowDs2490Connection::class])
    fun fiveTitleTapsOpenTheIButtonReaderThatReadsTheIButtonOnIt() {
        IButtonViewModelFactory.clearInstance()
        Ds2490.attach(byteArrayOf(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x75))
        ActivityScenario.launch(MainActivity::class.java)
        esperarTexto("Iniciar Sesión")
        repeat(5) { rule.onNodeWithText("Iniciar Sesión").performClick() }
        rule.onNodeWithText("iButton").performScrollTo().performClick()
        esperarTexto("Lector iButton")
        rule.onNodeWithContentDescription("Actualizar conexión").performClick()
        rule.esperar(hasText("Leer iButtons") and isEnabled())
        rule.onNodeWithText("Leer iButtons").performClick()
        rule.esperar(hasText("0111223344556675", substring = true))
    }

    @Test fun profileShowsUserAndLogoutReturnsToLogin() {
        val escenario = iniciarConSesion()
        esperarTexto("Laura Gómez")
        rule.onNodeWithText("CERTIFICADORA GNV DEMO").assertExists()
        rule.onNodeWithText("Director/Coordinador").assertExists()
        rule.onNodeWithText("DC-021").assertExists()
        rule.onNodeWithText("Probar iButton").performClick()
        escenario.onActivity {
            assertEquals(IdRomTestActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
        }
        rule.onNodeWithContentDescription("Cerrar sesión").performClick()
        esperarTexto("Iniciar Sesión")
    }

    @Test fun backOnProfileAsksBeforeLeavingTheApp() {
        val escenario = iniciarConSesion()
        esperarTexto("Laura Gómez")
        escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        esperarTexto("Ingin Meninggalkan Aplikasi?")
    }

    @Test fun updateCheckUpToDateThenMandatoryUpdate() {
        TestBackend.updateFile.delete()
        iniciarConSesion()
        esperarTexto("Aplicación actualizada")
        TestBackend.updateFile.writeText(
            """{"version":"9.1","url_descarga":"https://updates.example/apps-version/app-samus.apk",
               "actualizacion_obligatoria":true,"mensaje":"Instale la nueva versión",
               "notas_version":["Nuevo lector NFC"],"fecha_publicacion":"2026-12-01"}"""
        )
        try {
            rule.onNodeWithText("Verificar actualizaciones").performScrollTo().performClick()
            esperarTexto("Actualización obligatoria")
            rule.onNodeWithText("Versión 9.1").assertExists()
            rule.onNodeWithText("• Nuevo lector NFC").assertExists()
            rule.onAllNodesWithText("Más tarde").assertCountEquals(0)
        } finally {
            TestBackend.updateFile.delete()
        }
    }
}
