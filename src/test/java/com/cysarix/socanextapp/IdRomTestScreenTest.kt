package com.cysarix.socanextapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDs2490Connection::class])
class IdRomTestScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun readWith(vararg roms: ByteArray) {
        Ds2490.attach(*roms)
        ActivityScenario.launch(IdRomTestActivity::class.java)
        rule.onNodeWithText("Leer iButton").performClick()
    }

    // The main looper is paused: its clock is moved on so the view model's delays run.
    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun readShowsTheIButtonOnTheReaderAsTheScreenFormatsIt() {
        readWith(byteArrayOf(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x75))
        waitForText("7566554433221101")
        rule.onNodeWithText("iButtons detectados: 1", substring = true).assertExists()
        rule.onNodeWithText("Limpiar").performClick()
        rule.onNodeWithText("7566554433221101").assertDoesNotExist()
    }

    @Test
    fun emptyReaderShowsTheErrorAndStopsTheSpinner() {
        readWith()
        waitForText("No se detectó ningún iButton")
        rule.onNodeWithText("Leer iButton").assertIsEnabled()
        rule.onNodeWithText("Limpiar error").performClick()
        rule.onNodeWithText("No se detectó ningún iButton", substring = true).assertDoesNotExist()
    }
}
