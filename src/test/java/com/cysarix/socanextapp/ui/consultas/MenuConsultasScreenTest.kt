package com.cysarix.socanextapp.ui.consultas

import android.content.ClipboardManager
import android.content.Context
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
import com.cysarix.socanextapp.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The search screen as the graph shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MenuConsultasScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun backend() = TestBackend.start()

    private fun abrir(fuenteDatos: String) = rule.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = "consultas") {
            composable("consultas") { MenuConsultasActivity(navController, fuenteDatos) }
        }
    }

    private fun elegirTipo(tipo: String) {
        rule.onNodeWithText("Vehiculo").performClick()
        rule.onNodeWithText(tipo).performClick()
    }

    private fun buscar(campo: String, texto: String, boton: String) {
        rule.onNode(hasSetTextAction() and hasText(campo)).performTextInput(texto)
        rule.onNodeWithText(boton).performClick()
    }

    private fun esperar(texto: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun vehiculoPorPlacaDesdeIntegracion() {
        abrir("integracion")
        buscar("Datos del vehículo", "abc123", "Buscar Vehiculo")
        esperar("9GAMF48D1JB012345")
    }

    @Test
    fun vehiculoPorVin() {
        abrir("integracion")
        buscar("Datos del vehículo", "9FBLSRAHBFM054321", "Buscar Vehiculo")
        esperar("XYZ789")
        rule.onNodeWithText("Cilindros (1)").performScrollTo().performClick()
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

        rule.onNodeWithText("9GAMF48D1JB012345").performScrollTo().performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        assertEquals("9GAMF48D1JB012345", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun cilindroPorSerial() {
        abrir("integracion")
        elegirTipo("Cilindro")
        buscar("Número de serie del cilindro", "FB-2018-0001", "Buscar Cilindro")
        esperar("Número de Serie:")
    }

    @Test
    fun chipPorIdConSuHistorial() {
        abrir("integracion")
        elegirTipo("IDROM")
        buscar("ID ROM a consultar", "7566554433221101", "Buscar IDROM")
        esperar("Historial (1)")
        rule.onNodeWithText("ABC123").assertExists()
        rule.onNodeWithText("Historial (1)").performScrollTo().performClick()
        esperar("XYZ789")
    }

    @Test
    fun placaDesconocidaMuestraNoEncontrado() {
        abrir("integracion")
        buscar("Datos del vehículo", "ZZZ999", "Buscar Vehiculo")
        esperar("Vehículo no encontrado")
    }

    @Test
    fun campoVacioNoSePuedeBuscar() {
        abrir("integracion")
        rule.onNodeWithText("Buscar Vehiculo").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("Datos del vehículo")).performTextInput("   ")
        rule.onNodeWithText("Buscar Vehiculo").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("Datos del vehículo")).performTextInput("A")
        rule.onNodeWithText("Buscar Vehiculo").assertIsEnabled()
    }

    @Test
    fun reguladorNoTieneBusqueda() {
        abrir("integracion")
        elegirTipo("Regulador")
        buscar("Número de serie del regulador", "LV-55555", "Buscar Regulador")
        esperar("Tipo de búsqueda no soportado")
    }

    @Test
    fun leerIButtonSinAdaptadorAvisaYTerminaLaLectura() {
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Leer iButton").performClick()
        esperar("No se detectó un adaptador USB para iButton")
        rule.onNodeWithText("Leer iButton").assertIsEnabled()
    }

    @Test
    fun diagnosticoUsbSinDispositivos() {
        abrir("integracion")
        elegirTipo("IDROM")
        rule.onNodeWithText("Diagnóstico USB").performClick()
        esperar("DIAGNÓSTICO: No hay dispositivos USB conectados")
    }

    @Test
    fun lecturaNfcSinAdaptadorAvisa() {
        abrir("integracion")
        elegirTipo("NFC")
        rule.onNodeWithText("NFC no disponible").performClick()
        esperar("NFC no está disponible en este dispositivo")
    }
}
