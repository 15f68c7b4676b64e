/*
 * Hosts the consultas screen alone in a one-route NavHost and runs each search type against
 * TestBackend: vehicle by plate or VIN, SICOM, cylinder, chip id, regulator, and the reader inputs
 * from a DS2490 USB adapter and an NFC tag. Each test opens the screen with a data source, may
 * pick a type, types into a field found by its label and clicks the search button, then polls with
 * esperar. The USB reader is registered before the screen opens, and soltarNfcManager runs after
 * every test so no NFC adapter carries over.
 */
package com.cysarix.socanextapp.ui.consultas

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The search screen as the graph shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [ShadowDs2490Connection::class])
class MenuConsultasScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun backend() = TestBackend.start()

    /** Drops the NfcManager singleton, so the next one looks for the adapter again. */
    @After fun soltarNfcManager() =
        NfcManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /**
     * The screen gets a real NavController from a graph whose only route is consultas; fuenteDatos
     * is the source string the screen receives, here integracion or sicom.
     */
    private fun abrir(fuenteDatos: String) = rule.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = "consultas") {
            composable("consultas") { MenuConsultasActivity(navController, fuenteDatos) }
        }
    }

    /** Plugs in the DS2490 reader with these iButtons, its USB permission already granted. */
    private fun conectarLector(vararg roms: ByteArray) {
        val usbManager = ApplicationProvider.getApplicationContext<Context>().getSystemService(UsbManager::class.java)
        // Passing true marks USB permission as granted for the device Ds2490.attach built and
        // registered.
        shadowOf(usbManager).addOrUpdateUsbDevice(Ds2490.attach(*roms), true)
    }

    private fun elegirTipo(tipo: String) {
        // The type selector is opened by clicking its current value, Vehiculo, and then the option
        // with the given name.
        rule.onNodeWithText("Vehiculo").performClick()
        rule.onNodeWithText(tipo).performClick()
    }

    private fun buscar(campo: String, texto: String, boton: String) {
        // Matching the set-text action as well as the label picks the editable field rather than
        // any other node showing the same words.
        rule.onNode(hasSetTextAction() and hasText(campo)).performTextInput(texto)
        rule.onNodeWithText(boton).performClick()
    }

    // The main looper is paused: its clock is moved on so the view model's delays run.
    private fun esperar(texto: String, substring: Boolean = false) = rule.waitUntil(60_000) {
        // Each poll moves the paused main looper 100 ms forward, so the view model's delays elapse
        // within the 60-second limit.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun vehiculoPorPlacaDesdeIntegracion() {
        abrir("integracion")
        // The plate is typed in lower case, yet the vehicle with that VIN must still be found.
        buscar("Datos del vehículo", "abc123", "Buscar Vehiculo")
        esperar("9GAMF48D1JB012345")
    }

    @Test
    fun vehiculoPorVin() {
        abrir("integracion")
        buscar("Datos del vehículo", "9FBLSRAHBFM054321", "Buscar Vehiculo")
        esperar("XYZ789")
        // Cilindros is followed by a count, so it is matched by prefix; scrolling first brings the
        // section into the window before it is clicked open.
        rule.onNodeWithText("Cilindros (", substring = true).performScrollTo().performClick()
        esperar("WT-2015-0456")
    }

    @Test
    fun sicomMuestraVehiculoRevisionYEquiposYCopiaUnValor() {
        abrir("sicom")
        buscar("Placa del vehículo (SICOM)", "ABC123", "Buscar en SICOM")
        esperar("Placa: ABC123")
        rule.onNodeWithText("Última Revisión").assertExists()
        rule.onNodeWithText("Regulador #1").assertExists()
        rule.onNodeWithText("Cilindro #1").assertExists()

        // Clicking a shown value copies it; the assertion reads the first item of the primary
        // clip, which the click must have set.
        rule.onNodeWithText("9GAMF48D1JB012345").performScrollTo().performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        assertEquals("9GAMF48D1JB012345", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun errorDeSicomMuestraSuMensajeNoElJson() {
        abrir("sicom")
        buscar("Placa del vehículo (SICOM)", "XYZ789", "Buscar en SICOM")
        // Only the message text is expected, matched whole, so a raw error body shown instead
        // would not satisfy the wait.
        esperar("La placa XYZ789 no se encuentra registrada en el sistema SICOM.")
    }

    @Test
    fun cilindroPorSerial() {
        abrir("integracion")
        elegirTipo("Cilindro")
        buscar("Número de serie del cilindro", "FB-2018-0001", "Buscar Cilindro")
        // Only the label is checked, so any cylinder detail view counts as found.
        esperar("Número de Serie:")
    }

    @Test
    fun chipPorIdConSuHistorial() {
        abrir("integracion")
        elegirTipo("IDROM")
        buscar("ID ROM a consultar", "7566554433221101", "Buscar IDROM")
        // Other tests may have put another chip on ABC123 since, so it is read from the history too.
        esperar("Historial (", substring = true)
        // The history section is opened by prefix, because its title carries a count.
        rule.onNodeWithText("Historial (", substring = true).performScrollTo().performClick()
        esperar("XYZ789")
    }

    @Test
    fun placaDesconocidaMuestraNoEncontrado() {
        abrir("integracion")
        buscar("Datos del vehículo", "ZZZ999", "Buscar Vehiculo")
        // An unknown plate must end in the not-found message rather than an error.
        esperar("Vehículo no encontrado")
    }

    @Test
    fun campoVacioNoSePuedeBuscar() {
        abrir("integracion")
        // With nothing typed the search button starts disabled.
        rule.onNodeWithText("Buscar Vehiculo").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("Datos del vehículo")).performTextInput("   ")
        rule.onNodeWithText("Buscar Vehiculo").assertIsNotEnabled()
        // Text input appends, so the field now holds three spaces and A, which is no longer blank,
        // and the button turns on.
        rule.onNode(hasSetTextAction() and hasText("Datos del vehículo")).performTextInput("A")
        rule.onNodeWithText("Buscar Vehiculo").assertIsEnabled()
    }

    @Test
    fun reguladorNoTieneBusqueda() {
        abrir("integracion")
        // Regulador can be chosen as a type, but its search must answer that the type is not
        // supported.
        elegirTipo("Regulador")
        buscar("Número de serie del regulador", "LV-55555", "Buscar Regulador")
        esperar("Tipo de búsqueda no soportado")
    }

    @Test
    fun leerIButtonLlenaElCampoYBuscaElChip() {
        // One iButton is on the reader's bus, so a read should find exactly this ROM.
        conectarLector(byteArrayOf(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x75))
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Leer iButton").performClick()
        // The id read from the iButton must appear in the field before the search is started by
        // hand.
        esperar("7566554433221101")
        rule.onNodeWithText("Buscar IDROM").performClick()
        esperar("Historial (", substring = true)
    }

    @Test
    fun lecturaFallidaDelIButtonAvisaYTerminaLaLectura() {
        conectarLector() // reader without an iButton
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Leer iButton").performClick()
        esperar("Error en la búsqueda de dispositivos iButton")
        // The button being enabled again shows the read ended after the error instead of staying
        // busy.
        rule.onNodeWithText("Leer iButton").assertIsEnabled()
    }

    @Test
    fun leerIButtonSinAdaptadorAvisaYTerminaLaLectura() {
        // No reader is attached here, so the screen must report the missing adapter.
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Leer iButton").performClick()
        esperar("No se detectó un adaptador USB para iButton")
        rule.onNodeWithText("Leer iButton").assertIsEnabled()
    }

    @Test
    fun diagnosticoUsbInformaDelAdaptador() {
        conectarLector()
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Diagnóstico USB").performClick()
        // Diagnostics only needs an empty reader attached; the text is matched by substring inside
        // a longer report.
        esperar("*** ES DS2490 ***", substring = true)
    }

    @Test
    fun lecturaNfcLlenaElCampoYBuscaElChip() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The NFC feature is declared before the singleton is dropped and rebuilt, so the new
        // NfcManager finds an adapter.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        soltarNfcManager() // it keeps the adapter it found first; this test needs one with NFC
        val nfcManager = NfcManager.getInstance(context)
        // The adapter is switched on after the manager exists, so the screen sees NFC as enabled
        // when the read starts.
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        abrir("integracion")
        elegirTipo("NFC")
        rule.onNodeWithText("Leer etiqueta NFC").performClick()
        esperar("Acerque etiqueta NFC...")

        // What MainActivity.onNewIntent hands over when the tag touches the phone
        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte()), IntArray(0), arrayOf(), 0L)
        // The tag is delivered straight to the manager the screen uses, inside a tag-discovered
        // intent with the tag as its extra.
        nfcManager.processNfcIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        // Waits until Compose has applied the read before the form is reopened.
        rule.waitForIdle()
        rule.onNodeWithText("Búsqueda").performClick() // the form folds away after a read
        esperar("04A1B2C3D4E5F6")
        rule.onNodeWithText("Buscar NFC").performClick()
        esperar("Historial (", substring = true)
    }
}
