/*
 * Drives the real MainActivity from a saved Director session through the certification screens to
 * one workshop's vehicle-registration form, then fills and submits that form. setUp logs in,
 * launches the activity, navigates and confirms which workshop the form belongs to. registrar
 * fills the text fields, picks each dropdown option and presses the submit button. One test checks
 * the screen that opens after a successful registration and re-reads the vehicle from the API. The
 * other submits a plate the backend already holds and expects the duplicate message.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.cysarix.socanextapp.MainActivity
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Saved session -> Profile -> Certificación -> a workshop's "Registrar vehículo", as MainActivity joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RegistrarVehiculoScreenTest {
    // Effects run on the main thread as on a device (the default unconfined dispatcher would
    // resume the navigation on the IO thread that reads the new vehicle).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)
    /**
     * nanoTime modulo one million gives up to six digits, for example 123456, which keeps plates
     * and VINs distinct between runs against the same backend data.
     */
    private val sufijo = (System.nanoTime() % 1_000_000).toString()

    @Before fun setUp() {
        iniciarSesionDirector()
        // Runs after iniciarSesionDirector so that the launched activity finds the Director login
        // already stored.
        ActivityScenario.launch(MainActivity::class.java)
        compose.pulsar(hasText("Certificación"))
        compose.pulsar(enFila("Taller GNV Norte", "Registrar vehículo"))
        esperarTexto("Registrar Vehículo")
        // Checks that the form opened for Taller GNV Norte and not for another workshop.
        compose.onNodeWithText("Taller GNV Norte").assertExists()
    }

    private fun esperarTexto(texto: String) = compose.esperar(hasText(texto, substring = true))

    /**
     * Scrolls the dropdown into view and opens it, then waits for the option to be shown before
     * clicking it, because the options may appear only after loading.
     */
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
        // The plate is typed in lowercase, but the screen is expected to show it uppercased
        // ("Placa: R123456"), and the API is then queried with the uppercase form.
        val placa = "R$sufijo"
        registrar(placa.lowercase(), "VINREG$sufijo")

        esperarTexto("Placa: $placa")
        esperarTexto("RENAULT LOGAN 2021")
        compose.onNodeWithText("No hay cilindros registrados", substring = true).assertExists()
        // Looks the vehicle up by entity 3 and plate; single() fails the test unless exactly one
        // vehicle matches.
        val encontrado = runBlocking { ApiClient.apiService.getVehiculos(mapOf("idEnt" to "3", "placa" to placa)).body()!! }
        // Expects the chosen fuel type and workshop id 12, the same id that
        // SeleccionarTallerScreenTest expects for Taller GNV Norte.
        assertEquals("DEDICADO GNV" to 12, encontrado.result.single().let { it.nomComb to it.idTaller })
    }

    @Test
    fun aPlateAlreadyRegisteredIsRefused() {
        // ABC123 is expected to be registered already in the backend data, and the fresh VIN means
        // only the plate can collide.
        registrar("ABC123", "VINDUP$sufijo")
        esperarTexto("La placa o VIN ingresados ya están registrados")
    }
}
