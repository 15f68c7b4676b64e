/*
 * Exercises VehiculosEquipoScreen on a freshly created vehicle. setUp starts the test backend,
 * stores the Director login, registers a vehicle with a unique plate and VIN through the API, and
 * shows the screen for the returned id. One test adds, edits and deletes a cylinder through the
 * UI; the other adds and edits a regulator. After each step the tests query the API directly, so
 * they check stored data and not only the on-screen messages.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.RegistroVehiculoRequest
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehiculosEquipoScreenTest {
    @get:Rule val compose = createComposeRule()
    private val api = ApiClient.apiService
    private val sufijo = (System.nanoTime() % 1_000_000).toString()
    /**
     * The plate includes the per-instance suffix, so every test registers its own vehicle.
     */
    private val placa = "EQ$sufijo"

    @Before fun setUp() = runBlocking {
        TestBackend.start()
        UserPreferences(ApplicationProvider.getApplicationContext())
            .saveLoginData(api.login(LoginRequest("3", "director", "Director#2024")).body()!!)
        // idVeh!! makes setup fail if the registration response carries no id, before any screen
        // is shown.
        val idVeh = api.registrarVehiculo(
            RegistroVehiculoRequest(placa = placa, idMarca = 1, idTcom = 1, modelo = "2020", linea = "SPARK", vin = "VIN$sufijo",
                idEnt = "3", idTaller = "0", idProg = "1", idSisAli = 1)
        ).body()!!.idVeh!!
        compose.setContent { VehiculosEquipoScreen(rememberNavController(), idVeh, placa, null) }
    }

    /**
     * Opens the date picker through its "Seleccionar <campo>" icon, clicks the first clickable day
     * whose label contains " <dia>, ", then confirms with Aceptar.
     */
    private fun elegirFecha(campo: String, dia: String) {
        compose.onNodeWithContentDescription("Seleccionar $campo").performScrollTo().performClick()
        // Requiring a click action excludes text nodes that merely contain the same fragment.
        compose.onAllNodes(hasText(" $dia, ", substring = true) and hasClickAction()).onFirst().performClick()
        compose.onNodeWithText("Aceptar").performClick()
    }

    /**
     * Matches the whole text, not a substring, and waits up to 20 seconds for the backend round
     * trip.
     */
    private fun esperarTexto(texto: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(texto)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Looks a cylinder up by serial; the body is required even when statusCode reports 404.
     */
    private fun cilindro(serie: String) = runBlocking { api.getCilindroBySerial(mapOf("serial" to serie)).body()!! }

    @Test
    fun cylinderIsAddedUpdatedAndDeleted() {
        val serie = "CIL-$sufijo"
        compose.onNodeWithContentDescription("Agregar cilindro").performClick()
        compose.onNodeWithText("Marca").performClick()
        // The brand list loads asynchronously, so the option must be waited for before it can be
        // clicked.
        esperarTexto("FABER")
        compose.onNodeWithText("FABER").performClick()
        compose.onNodeWithText("Serie").performTextInput(serie)
        compose.onNodeWithText("Capacidad").performTextInput("60")
        elegirFecha("Fecha Fabricación", "10")
        elegirFecha("Fecha Prueba", "12")
        compose.onNodeWithContentDescription("Guardar cilindro").performScrollTo().performClick()
        // Saving a cylinder asks for confirmation with "Sí".
        compose.onNodeWithText("Sí").performClick()
        esperarTexto("Cilindro guardado exitosamente")
        // Dismisses the success dialog so that the form can be reached again.
        compose.onNodeWithText("Aceptar").performClick()
        val guardado = cilindro(serie).result!!.single()
        // Only the day is checked, because the month and year come from the date the picker opens
        // on; the stored format is yyyy-MM-dd.
        assertTrue(guardado.fechaFabrica!!.matches(Regex("\\d{4}-\\d{2}-10")))

        // Finds the capacity field by its current value "60".
        compose.onNodeWithText("60").performTextReplacement("75")
        compose.onNodeWithContentDescription("Guardar cilindro").performScrollTo().performClick()
        compose.onNodeWithText("Sí").performClick()
        esperarTexto("Cilindro actualizado exitosamente")
        compose.onNodeWithText("Aceptar").performClick()
        assertEquals("75", cilindro(serie).result!!.single().capacidad)

        compose.onNodeWithContentDescription("Eliminar cilindro").performScrollTo().performClick()
        compose.onNodeWithText("¿Desea eliminar este cilindro?").assertExists()
        compose.onNodeWithText("Sí").performClick()
        esperarTexto("Cilindro eliminado exitosamente")
        // After deletion, the serial lookup reports 404 in the body's statusCode.
        assertEquals(404, cilindro(serie).statusCode)
    }

    @Test
    fun regulatorIsAddedAndUpdated() {
        compose.onNodeWithContentDescription("Agregar regulador").performScrollTo().performClick()
        compose.onNodeWithText("Marca").performScrollTo().performClick()
        esperarTexto("LOVATO")
        compose.onNodeWithText("LOVATO").performClick()
        compose.onNodeWithText("Generación*").performScrollTo().performClick()
        compose.onNodeWithText("5ta Generación").performClick()
        compose.onNodeWithText("Serie").performScrollTo().performTextInput("REG-$sufijo")
        elegirFecha("Fecha Instalación", "10")
        // Unlike the cylinder, saving the regulator shows no "Sí" confirmation in this flow.
        compose.onNodeWithContentDescription("Guardar regulador").performScrollTo().performClick()
        esperarTexto("Regulador guardado exitosamente")
        compose.onNodeWithText("Aceptar").performClick()

        // Finds the serial field by the value it currently holds.
        compose.onNodeWithText("REG-$sufijo").performTextReplacement("REG2-$sufijo")
        compose.onNodeWithContentDescription("Guardar regulador").performScrollTo().performClick()
        esperarTexto("Regulador actualizado exitosamente")
        // The regulator is read back through the vehicle lookup, which must return one vehicle
        // with one regulator.
        val regulador = runBlocking { api.getVehiculos(mapOf("idEnt" to "3", "placa" to placa)).body()!! }.result.single().regulador.single()
        assertEquals("REG2-$sufijo" to "5ta Generación", regulador.serial to regulador.generacion)
    }
}
