/*
 * Drives AsignarChipScreen end to end against the backend as a logged-in director. Each test
 * creates its own vehicle in workshop 11, validates its plate and picks a chip type. It then
 * assigns a chip that is typed in, read from the stubbed iButton reader, or delivered as a mock
 * NFC tag. The polling helpers idle the main looper while waiting, so the screen's delayed work
 * and network replies can land. Two tests cover refusals: a plate outside the workshop or without
 * an open inspection, and an iButton ID that is not 16 characters long.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.data.models.RegistroVehiculoRequest
import com.cysarix.socanextapp.data.network.ApiClient
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDs2490Connection::class])
class AsignarChipScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun sesion() = iniciarSesionDirector()

    /** Un vehículo nuevo con inspección abierta en el taller 11, para no tocar los sembrados. */
    private fun vehiculoConInspeccionEnTaller11(): String = runBlocking {
        val placa = "CH" + Random.nextInt(1000, 9999)
        ApiClient.apiService.registrarVehiculo(RegistroVehiculoRequest(placa = placa, idMarca = 1, idTcom = 1,
            modelo = "2020", linea = "SPARK", vin = "VIN$placa${Random.nextInt(1000, 9999)}", idEnt = "3",
            idTaller = "11", idProg = "11", idSisAli = 1))
        placa
    }

    private fun abrir(tallerId: Int, placa: String) {
        rule.setContent { AsignarChipScreen(rememberNavController(), tallerId, "Taller GNV") }
        rule.onNodeWithText("Placa o VIN").performTextInput(placa)
        rule.onNodeWithText("Validar placa").performClick()
    }

    /**
     * Requires a click action so the match is the button and not another node carrying the same
     * text.
     */
    private val botonAsignar = hasClickAction() and hasText("Asignar chip")

    /**
     * Polls for up to 15 s and advances the main looper 100 ms per poll. Matching is by substring,
     * so a longer message that contains texto also counts.
     */
    private fun esperar(texto: String) = rule.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** ROM de iButton: familia 01, serie al azar y CRC8 de Dallas/Maxim en el último byte. */
    private fun romNueva(): ByteArray {
        val rom = byteArrayOf(0x01) + Random.nextBytes(6)
        var crc = 0
        // Bitwise CRC8 over the seven bytes, least significant bit first. At each bit the crc
        // shifts right, and 0x8C is XORed in when the low bits of crc and data differ.
        for (b in rom) {
            var x = b.toInt() and 0xFF
            repeat(8) { val mix = (crc xor x) and 1; crc = crc shr 1; if (mix != 0) crc = crc xor 0x8C; x = x shr 1 }
        }
        return rom + crc.toByte()
    }

    private fun elegirTipo(nombre: String) {
        // Waits up to 10 s for the validated-plate icon, so the type menu is not opened while the
        // plate check is still pending.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Placa validada")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Tipo de chip").performClick()
        rule.onNodeWithText(nombre).performClick()
    }

    @Test
    fun asignaUnChipIButtonEscritoYLaBusquedaLoMuestraEnElVehiculo() {
        val placa = vehiculoConInspeccionEnTaller11()
        // Random uppercase hex ID. A negative Long prints as its two's-complement bits, so the
        // length is always 16.
        val chip = "%016X".format(Random.nextLong())
        abrir(11, placa)
        elegirTipo("IBUTTON")
        // The ID is typed in lowercase while the lookup below uses uppercase, so the test expects
        // the stored chip to be found by its uppercase form.
        rule.onNode(hasSetTextAction() and hasText("ID Chip finalizador")).performTextInput(chip.lowercase())
        rule.onNode(botonAsignar).performScrollTo().performClick()
        esperar("¡Chip asignado exitosamente!")

        val encontrado = runBlocking { ApiClient.apiService.getChipsBySerial(mapOf("chip" to chip)).body()!!.result.single() }
        assertEquals(placa to 0, encontrado.placa to encontrado.estado)
    }

    @Test
    fun asignaElChipLeidoDelIButtonEnElLector() {
        val rom = romNueva()
        Ds2490.attach(rom)
        abrir(11, vehiculoConInspeccionEnTaller11())
        elegirTipo("IBUTTON")
        rule.onNodeWithText("Leer iButton").performScrollTo().performClick()
        // The expected reading is the ROM printed back to front: the CRC byte, then serial bytes 6
        // down to 1, then family 01. For example, ROM 01 11 22 33 44 55 66 75 would show as
        // "7566554433221101".
        esperar("%02X".format(rom[7]) + rom.sliceArray(1..6).reversedArray().joinToString("") { "%02X".format(it) } + "01")
        rule.onNode(botonAsignar).performScrollTo().performClick()
        esperar("¡Chip asignado exitosamente!")
    }

    @Test
    fun asignaUnChipNfcLeidoDeLaEtiqueta() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        // NfcManager es un singleton: uno creado en otra prueba guardaría un adaptador sin NFC.
        NfcManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Creates the fresh instance now, after the NFC feature and adapter are enabled, so it
        // holds a working adapter before the screen asks for it.
        NfcManager.getInstance(context)
        val placa = vehiculoConInspeccionEnTaller11()
        abrir(11, placa)
        elegirTipo("NFC")
        esperar("Leer etiqueta NFC")
        rule.onNodeWithText("Leer etiqueta NFC").performScrollTo().performClick()
        // Lets the click settle so the screen is already waiting for a tag when the intent
        // arrives.
        rule.waitForIdle()

        val id = Random.nextBytes(7)
        val tag = Tag.createMockTag(id, intArrayOf(), arrayOf<Bundle>(), 0L)
        val intent = Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
        rule.runOnUiThread { NfcManager.getInstance(context).processNfcIntent(intent) }
        // The expected chip text is the tag ID as uppercase hex in byte order; for example, bytes
        // 04 1A FF give "041AFF".
        val hex = id.joinToString("") { "%02X".format(it) }
        esperar(hex)
        rule.onNode(botonAsignar).performScrollTo().performClick()
        esperar("¡Chip asignado exitosamente!")
    }

    @Test
    fun placaDeOtroTallerOSinInspeccionAbiertaSeRechaza() {
        // With workshop 12, ABC123 is expected to be refused as belonging to another workshop.
        // XYZ789 is then expected to be refused for having no active inspection.
        abrir(12, "ABC123")
        esperar("desplázate a las instalaciones del taller")
        rule.onNodeWithText("Placa o VIN").performTextReplacement("XYZ789")
        rule.onNodeWithText("Validar placa").performClick()
        esperar("aún no tiene una inspección activa")
    }

    @Test
    fun idIButtonDeLongitudErradaSeRechaza() {
        abrir(11, "ABC123")
        elegirTipo("IBUTTON")
        // Fifteen hex characters, one short of the sixteen required.
        rule.onNode(hasSetTextAction() and hasText("ID Chip finalizador")).performTextInput("011122334455667")
        rule.onNode(botonAsignar).performScrollTo().performClick()
        esperar("debe tener exactamente 16 caracteres")
    }
}
