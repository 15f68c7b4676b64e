package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cysarix.socanextapp.TestBackend
import java.net.URLDecoder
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
    @get:Rule val compose = createComposeRule()
    private var destino: Triple<String, String, String>? = null

    @Before fun setUp() {
        TestBackend.start()
        compose.setContent { EditarVehiculoScreen(onBackClick = {}, onNavigateToEquipos = { id, placa, json -> destino = Triple(id, placa, json) }) }
    }

    private fun buscar(primera: String, segunda: String) {
        compose.onNodeWithText("Placa o VIN").performTextInput(primera)
        compose.onNodeWithText("Confirmar placa o VIN").performTextInput(segunda)
        compose.onNodeWithText("Buscar").performClick()
    }

    @Test
    fun vinTypedTwiceOpensTheVehicleEquipment() {
        buscar("9gamf48d1jb012345", "9GAMF48D1JB012345")
        compose.waitUntil(10_000) { destino != null }
        val (id, placa, json) = destino!!
        assertEquals("501" to "ABC123", id to placa)
        assertTrue(URLDecoder.decode(json, "UTF-8").contains("FB-2018-0001"))
    }

    @Test
    fun entriesThatDifferAreRefused() {
        buscar("ABC123", "ABC124")
        compose.onNodeWithText("Las placas/VIN no coinciden").assertExists()
        assertNull(destino)
    }
}
