package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cysarix.socanextapp.TestBackend
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditarVehiculoScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createComposeRule(Dispatchers.Main)
    private var destino: Triple<String, String, String>? = null

    @Before fun setUp() = TestBackend.start()

    private fun buscar(primera: String, segunda: String) {
        compose.onNodeWithText("Placa o VIN").performTextInput(primera)
        compose.onNodeWithText("Confirmar placa o VIN").performTextInput(segunda)
        compose.onNodeWithText("Buscar").performClick()
    }

    private fun pantallaSola() = compose.setContent {
        EditarVehiculoScreen(onBackClick = {}, onNavigateToEquipos = { id, placa, json -> destino = Triple(id, placa, json) })
    }

    private fun equiposDeAbc123() {
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "editar_vehiculo") {
                composable("editar_vehiculo") {
                    EditarVehiculoScreen({}, { id, placa, json -> navController.navigate("vehiculos_equipo/$id/$placa?vehiculoData=$json") })
                }
                composable("vehiculos_equipo/{idVeh}/{placa}?vehiculoData={vehiculoData}") { entrada ->
                    val args = entrada.arguments!!
                    VehiculosEquipoScreen(navController, args.getString("idVeh")!!, args.getString("placa")!!, args.getString("vehiculoData"))
                }
            }
        }
        buscar("abc123", "ABC123")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Regulador LV-55555")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun plateTypedTwiceOpensTheEquipmentWithItsCylinderAndRegulator() {
        equiposDeAbc123()
        compose.onNodeWithText("Cilindro FB-2018-0001").assertExists()
        compose.onNodeWithText("Placa: ABC123").assertExists()
    }

    @Test
    fun vehicleDataEditIsSavedFromItsCard() {
        equiposDeAbc123()
        compose.onNodeWithContentDescription("Expandir").performClick()
        compose.onNodeWithText("SPARK GT").performTextReplacement("SPARK LT")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Datos del vehículo actualizados exitosamente")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun vinTypedTwiceFindsTheSameVehicle() {
        pantallaSola()
        buscar("9GAMF48D1JB012345", "9GAMF48D1JB012345")
        compose.waitUntil(20_000) { compose.waitForIdle(); destino != null }
        val (id, placa, json) = destino!!
        assertEquals("501" to "ABC123", id to placa)
        assertTrue(URLDecoder.decode(json, "UTF-8").contains("FB-2018-0001"))
    }

    @Test
    fun entriesThatDifferAreRefused() {
        pantallaSola()
        buscar("ABC123", "ABC124")
        compose.onNodeWithText("Las placas/VIN no coinciden").assertExists()
        assertNull(destino)
    }
}
