package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrarVehiculoScreenTest {
    // Effects run on the main thread as on a device (the default unconfined dispatcher would
    // resume the navigation on the IO thread that reads the new vehicle).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createComposeRule(Dispatchers.Main)
    private val sufijo = (System.nanoTime() % 1_000_000).toString()

    @Before fun setUp() = runBlocking {
        TestBackend.start()
        UserPreferences(ApplicationProvider.getApplicationContext())
            .saveLoginData(ApiClient.apiService.login(LoginRequest("3", "director", "Director#2024")).body()!!)
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "registrar") {
                composable("registrar") { RegistrarVehiculoScreen(navController, 1, 3, 11, 0, "Taller GNV Centro") }
                composable("vehiculos_equipo/{idVeh}/{placa}?vehiculoData={vehiculoData}") { entrada ->
                    val args = entrada.arguments!!
                    VehiculosEquipoScreen(navController, args.getString("idVeh")!!, args.getString("placa")!!, args.getString("vehiculoData"))
                }
            }
        }
    }

    private fun esperarTexto(texto: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun elegir(campo: String, opcion: String) {
        compose.onNodeWithText(campo).performScrollTo().performClick()
        esperarTexto(opcion)
        compose.onNodeWithText(opcion).performClick()
    }

    private fun registrar(placa: String, vin: String) {
        compose.onNodeWithText("Placa").performTextInput(placa)
        compose.onNodeWithText("VIN").performTextInput(vin)
        elegir("Marca", "RENAULT")
        elegir("Combustible", "DEDICADO GNV")
        compose.onNodeWithText("Año Modelo").performTextInput("2021")
        compose.onNodeWithText("Línea").performTextInput("LOGAN")
        elegir("Tipo de Inspección", "CONVERSION")
        compose.onNodeWithText("Registrar Vehículo").performScrollTo().performClick()
    }

    @Test
    fun registeredVehicleOpensItsEmptyEquipment() {
        val placa = "R$sufijo"
        registrar(placa.lowercase(), "VINREG$sufijo")

        esperarTexto("Placa: $placa")
        esperarTexto("RENAULT LOGAN 2021")
        compose.onNodeWithText("No hay cilindros registrados", substring = true).assertExists()
        val encontrado = runBlocking { ApiClient.apiService.getVehiculos(mapOf("idEnt" to "3", "placa" to placa)).body()!! }
        assertEquals("DEDICADO GNV", encontrado.result.single().nomComb)
    }

    @Test
    fun aPlateAlreadyRegisteredIsRefused() {
        registrar("ABC123", "VINDUP$sufijo")
        esperarTexto("La placa o VIN ingresados ya están registrados")
    }
}
