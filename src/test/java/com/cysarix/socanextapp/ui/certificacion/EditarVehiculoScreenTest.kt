/*
 * Exercises EditarVehiculoScreen against the test backend. The plate or VIN is typed twice and
 * searched. The result either reaches a captured navigation callback or, through a small NavHost,
 * opens VehiculosEquipoScreen. Tests that change data register their own vehicle first and read it
 * back from the API to check what was saved or refused.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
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
import com.cysarix.socanextapp.data.models.RegistroVehiculoRequest
import com.cysarix.socanextapp.data.network.ApiClient
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
    /**
     * Set by the onNavigateToEquipos callback in pantallaSola. It stays null while no navigation
     * has been asked for.
     */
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

    /** Opens the equipment of the vehicle with [placa] through the search, once [texto] shows. */
    private fun equiposDe(placa: String, texto: String) {
        // Two-route graph: the search builds the equipment route with the id and plate in the path
        // and the JSON as the vehiculoData query, and the second route unpacks them.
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
        // The first entry is lowercased and the second is left as is, so the test expects the two
        // to match without regard to case.
        buscar(placa.lowercase(), placa)
        esperar(texto)
    }

    private fun esperar(texto: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** A vehicle of its own for a test that changes it (the stand-in keeps state for the run). */
    private fun vehiculoNuevo(): String = "E${System.nanoTime() % 1_000_000}".also { placa ->
        runBlocking {
            // The plate is "E" plus nanoTime mod 1,000,000, for example E48213. Its VIN is "VIN"
            // plus the plate, which anotherVehiclesPlateIsRefused compares against later.
            ApiClient.apiService.registrarVehiculo(RegistroVehiculoRequest(placa = placa, idMarca = 1, idTcom = 1, modelo = "2020",
                linea = "SPARK", vin = "VIN$placa", idEnt = "3", idTaller = "0", idProg = "1", idSisAli = 1))
        }
    }

    /** Saves a new vehicle's data card with its plate replaced by [nueva]; returns the vehicle's own plate. */
    private fun guardarConPlaca(nueva: String): String = vehiculoNuevo().also { placa ->
        equiposDe(placa, "Datos del Vehículo")
        compose.onNodeWithContentDescription("Expandir").performClick()
        // Finds the editable field by its current text, which is the vehicle's own plate.
        compose.onNode(hasSetTextAction() and hasText(placa)).performTextReplacement(nueva)
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
    }

    private fun vehiculo(placa: String) =
        runBlocking { ApiClient.apiService.getVehiculos(mapOf("idEnt" to "3", "placa" to placa)).body()!!.result.single() }

    @Test
    fun plateTypedTwiceOpensTheEquipmentWithItsCylinderAndRegulator() {
        equiposDe("ABC123", "Regulador LV-55555")
        compose.onNodeWithText("Cilindro FB-2018-0001").assertExists()
        compose.onNodeWithText("Placa: ABC123").assertExists()
    }

    @Test
    fun vehicleDataEditIsSavedAndShown() {
        val placa = vehiculoNuevo()
        equiposDe(placa, "Datos del Vehículo")
        compose.onNodeWithContentDescription("Expandir").performClick()
        // Model 2020 becomes 2016 and line SPARK becomes SPARK LIFE. The header is expected to
        // show them joined as "SPARK LIFE 2016".
        compose.onNodeWithText("2020").performTextReplacement("2016")
        compose.onNodeWithText("SPARK").performTextReplacement("SPARK LIFE")
        compose.onNodeWithText("Guardar").performScrollTo().performClick()
        esperar("Datos del vehículo actualizados exitosamente")
        esperar("SPARK LIFE 2016")
        assertEquals("2016" to "SPARK LIFE", vehiculo(placa).let { it.modelo to it.linea })
    }

    @Test
    fun anotherVehiclesPlateIsRefused() {
        // Taking a plate that another vehicle uses must fail. A VIN still equal to "VIN" plus the
        // original plate shows that nothing was written.
        val placa = guardarConPlaca("ABC123")
        esperar("Error al actualizar datos del vehículo")
        assertEquals("VIN$placa", vehiculo(placa).vin)
    }

    @Test
    fun aClearedPlateIsRefusedBeforeSaving() {
        // An empty plate is stopped by the form check, and the server still holds the original
        // plate.
        val placa = guardarConPlaca("")
        compose.onNodeWithText("La placa es requerida").assertExists()
        assertEquals(placa, vehiculo(placa).placa)
    }

    @Test
    fun vinTypedTwiceFindsTheSameVehicle() {
        pantallaSola()
        buscar("9GDUG24S3YP532092", "9GDUG24S3YP532092")
        // Calling waitForIdle inside the poll lets the search finish before destino is read.
        compose.waitUntil(20_000) { compose.waitForIdle(); destino != null }
        val (id, placa, json) = destino!!
        assertEquals("501" to "ABC123", id to placa)
        // The JSON arrives URL-encoded, so it is decoded before looking for the cylinder serial.
        assertTrue(URLDecoder.decode(json, "UTF-8").contains("FB-2018-0001"))
    }

    @Test
    fun entriesThatDifferAreRefused() {
        pantallaSola()
        buscar("ABC123", "ABC124")
        // Differing entries show the mismatch message, and destino stays null, so no navigation
        // happened.
        compose.onNodeWithText("Las placas/VIN no coinciden").assertExists()
        assertNull(destino)
    }
}
