/*
 * Shows VentaChipsScreen for workshop 11 under a Director session, with ShadowDs2490Connection
 * standing in for the USB connection. llenar fills the form, registrarYEsperar submits it, and
 * esperar waits for server or validation text while advancing the main looper. One test reads the
 * chip ID from an iButton ROM passed to Ds2490.attach. The other tests type the chip ID in, and
 * random IDs keep sales from colliding between runs.
 */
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
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDs2490Connection::class])
class VentaChipsScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun sesion() {
        iniciarSesionDirector()
        rule.setContent { VentaChipsScreen(navController = rememberNavController(), tallerId = 11) }
    }

    /**
     * %016X prints a Long as 16 uppercase hex digits, negative values included, matching the
     * 16-character iButton ID length.
     */
    private fun chipNuevo() = "%016X".format(Random.nextLong())

    /**
     * The plate is always ABC123 and the vehicle is always marked "No certificado". A null chip
     * leaves the ID field empty for the iButton read.
     */
    private fun llenar(confirmacion: String, tipo: String, chip: String?) {
        rule.onNodeWithText("Placa").performTextInput("ABC123")
        rule.onNodeWithText("Confirmar Placa").performTextInput(confirmacion)
        rule.onNodeWithText(tipo).performScrollTo().performClick()
        rule.onNodeWithText("No certificado").performScrollTo().performClick()
        if (chip != null) {
            // Matching on the set-text action together with the placeholder text targets the
            // editable field itself.
            rule.onNode(hasSetTextAction() and hasText("Ingresa el ID del chip")).performScrollTo().performTextInput(chip)
        }
    }

    private fun esperar(texto: String) = rule.waitUntil(15_000) {
        // Idles the main looper for 100 ms on each poll, so that work the screen posted there
        // keeps running while the test waits.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun registrarYEsperar(texto: String) {
        rule.onNodeWithText("Registrar venta").performScrollTo().performClick()
        esperar(texto)
    }

    @Test
    fun ventaDelChipLeidoDelIButtonMuestraLaRespuestaDelServidor() {
        // Builds a 7-byte ROM with family byte 0x01 and six random serial bytes; the CRC is
        // appended as the eighth byte.
        val rom = byteArrayOf(0x01) + Random.nextBytes(6)
        Ds2490.attach(rom + crc8(rom))
        llenar("ABC123", "Venta", null)
        rule.onNodeWithText("Leer Chip iButton").performScrollTo().performClick()
        // The expected ID is the six serial bytes in reverse order followed by "01". For example,
        // ROM 01 AA BB CC DD EE FF gives FFEEDDCCBBAA01, found as a substring.
        esperar(rom.sliceArray(1..6).reversedArray().joinToString("") { "%02X".format(it) } + "01")
        registrarYEsperar("Venta registrada exitosamente")
    }

    /** CRC8 de Dallas/Maxim de los 7 primeros bytes de la ROM. */
    private fun crc8(bytes: ByteArray): Byte {
        // Processes each byte least-significant bit first: when the current bit differs from the
        // CRC's low bit, the shifted CRC is XORed with 0x8C.
        var crc = 0
        for (b in bytes) {
            var x = b.toInt() and 0xFF
            repeat(8) { val mix = (crc xor x) and 1; crc = crc shr 1; if (mix != 0) crc = crc xor 0x8C; x = x shr 1 }
        }
        return crc.toByte()
    }

    @Test
    fun garantiaDeUnChipYaVendidoEsChipDuplicado() {
        val chip = chipNuevo()
        llenar("ABC123", "Garantía", chip)
        // The first warranty sale of a new chip succeeds, and Continuar returns to an empty form.
        registrarYEsperar("Venta registrada exitosamente")
        rule.onNodeWithText("Continuar").performClick()
        llenar("ABC123", "Garantía", chip)
        // Repeating the same chip makes the server answer with the duplicate message.
        registrarYEsperar("ya se registró")
    }

    @Test
    fun segundaPlacaDistintaNoDejaRegistrar() {
        // A confirmation differing in one digit is flagged as soon as it is typed, and it disables
        // the submit button without any request being sent.
        llenar("ABC124", "Venta", chipNuevo())
        rule.onNodeWithText("Las placas no coinciden").assertExists()
        rule.onNodeWithText("Registrar venta").assertIsNotEnabled()
    }

    @Test
    fun chipDeLongitudErradaSeRechaza() {
        // A 13-character ID fails the 16-character rule when the form is submitted.
        llenar("ABC123", "Venta", "0011223344556")
        registrarYEsperar("El ID del chip debe tener exactamente 16 caracteres")
    }
}
