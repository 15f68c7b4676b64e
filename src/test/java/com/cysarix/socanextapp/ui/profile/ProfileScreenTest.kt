package com.cysarix.socanextapp.ui.profile

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.AppVersionInfo
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.ui.update.UpdateScreen
import com.google.gson.Gson
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun setUp() {
        TestBackend.start()
        val login = runBlocking { ApiClient.apiService.login(LoginRequest("3", "director", "Director#2024")).body()!! }
        runBlocking { UserPreferences(ApplicationProvider.getApplicationContext()).saveLoginData(login) }
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, "profile") {
                composable("profile") { ProfileScreen(nav) }
                composable("login") { Text("LOGIN") }
                composable("update_screen/{versionInfoJson}") {
                    val json = URLDecoder.decode(it.arguments?.getString("versionInfoJson"), "UTF-8")
                    UpdateScreen(nav, Gson().fromJson(json, AppVersionInfo::class.java))
                }
            }
        }
    }

    private fun esperarTexto(texto: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun profileShowsUserAndLogoutReturnsToLogin() {
        esperarTexto("Laura Gómez")
        rule.onNodeWithText("CERTIFICADORA GNV DEMO").assertExists()
        rule.onNodeWithText("Director/Coordinador").assertExists()
        rule.onNodeWithText("DC-021").assertExists()
        rule.onNodeWithContentDescription("Cerrar sesión").performClick()
        esperarTexto("LOGIN")
    }

    @Test fun updateCheckUpToDateThenMandatoryUpdate() {
        TestBackend.updateFile.delete()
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
