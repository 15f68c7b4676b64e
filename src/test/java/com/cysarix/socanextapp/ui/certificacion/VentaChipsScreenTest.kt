package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class VentaChipsScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun sesion() {
        iniciarSesionDirector()
        rule.setContent { VentaChipsScreen(navController = rememberNavController(), tallerId = 11) }
    }

    private fun chipNuevo() = "%016X".format(Random.nextLong())

    private fun llenar(confirmacion: String, tipo: String, chip: String) {
        rule.onNodeWithText("Placa").performTextInput("ABC123")
        rule.onNodeWithText("Confirmar Placa").performTextInput(confirmacion)
        rule.onNodeWithText(tipo).performScrollTo().performClick()
        rule.onNodeWithText("No certificado").performScrollTo().performClick()
        rule.onNode(hasSetTextAction() and hasText("Ingresa el ID del chip")).performScrollTo().performTextInput(chip)
    }

    private fun registrarYEsperar(texto: String) {
        rule.onNodeWithText("Registrar venta").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun ventaAPlacaEscritaDosVecesMuestraLaRespuestaDelServidor() {
        llenar("ABC123", "Venta", chipNuevo())
        registrarYEsperar("Venta registrada exitosamente")
    }

    @Test
    fun garantiaDeUnChipYaVendidoEsChipDuplicado() {
        val chip = chipNuevo()
        llenar("ABC123", "Garantía", chip)
        registrarYEsperar("Venta registrada exitosamente")
        rule.onNodeWithText("Continuar").performClick()
        llenar("ABC123", "Garantía", chip)
        registrarYEsperar("ya se registró")
    }

    @Test
    fun segundaPlacaDistintaNoDejaRegistrar() {
        llenar("ABC124", "Venta", chipNuevo())
        rule.onNodeWithText("Las placas no coinciden").assertExists()
        rule.onNodeWithText("Registrar venta").assertIsNotEnabled()
    }

    @Test
    fun chipDeLongitudErradaSeRechaza() {
        llenar("ABC123", "Venta", "0011223344556")
        registrarYEsperar("El ID del chip debe tener exactamente 16 caracteres")
    }
}
