/*
 * Checks iButton ROM rules from two sides: the USB reader's search, fed ROMs through the Ds2490
 * stub and its connection shadow, and IButtonValidator on its own. It also counts flagged lines in
 * the reader manager's self-test report. The two sides are expected to differ on an unknown
 * family: the reader drops such a ROM while the validator passes it with a warning.
 */
package com.cysarix.socanextapp.ibutton

import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.ibutton.hardware.IButtonReaderManager
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManager
import com.cysarix.socanextapp.ibutton.utils.IButtonValidator
import com.cysarix.socanextapp.stubs.Ds2490
import com.cysarix.socanextapp.stubs.ShadowDs2490Connection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDs2490Connection::class])
class IButtonRomRulesTest {
    /**
     * Builds an 8-byte ROM from the first eight ints. Fewer than eight throws an index error, and
     * extra ones are ignored.
     */
    private fun rom(vararg b: Int) = ByteArray(8) { b[it].toByte() }
    private val good = rom(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x75)

    /**
     * Attaches the given ROMs and runs the search, then renders each found ROM as uppercase hex in
     * stored byte order, so good becomes "0111223344556675". A failed search yields an empty list
     * through getOrNull and orEmpty.
     */
    private fun readerReports(vararg roms: ByteArray): List<String> = runBlocking {
        val device = Ds2490.attach(*roms)
        UsbDeviceManager(ApplicationProvider.getApplicationContext()).searchIButtons(device)
            .getOrNull().orEmpty().map { r -> r.joinToString("") { "%02X".format(it) } }
    }

    @Test
    fun readerReportsOnlyRomsWithKnownFamilyAndMatchingCrc8() {
        assertEquals(listOf("0111223344556675"), readerReports(good))
        // Same bytes as good except the last byte, which goes from 0x75 to 0x76, so the stored CRC
        // no longer matches.
        assertEquals(emptyList<String>(), readerReports(rom(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x76))) // CRC8
        assertEquals(emptyList<String>(), readerReports(rom(0x03, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x0F))) // family 03
        assertEquals(emptyList<String>(), readerReports())
    }

    @Test
    fun residualPatternsAreFlagged() {
        val report = runBlocking { IButtonReaderManager().testAntiPhantomImprovements() }
        assertEquals(3, Regex("❌ RESIDUAL").findAll(report).count())
    }

    @Test
    fun validatorRejectsWrongSizeAllZeroAndBadCrcButOnlyWarnsOnUnknownFamily() {
        val validator = IButtonValidator()
        assertTrue(validator.validateRomId(good).isValid)
        // copyOf(7) drops the last byte, leaving a ROM one byte short of eight.
        assertFalse(validator.validateRomId(good.copyOf(7)).isValid)
        assertFalse(validator.validateRomId(ByteArray(8)).isValid)
        assertFalse(validator.validateRomId(rom(0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x76)).isValid)
        val unknownFamily = validator.validateRomId(rom(0x03, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x0F))
        assertTrue(unknownFamily.isValid && unknownFamily.hasWarnings())
    }
}
