package com.cysarix.socanextapp

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NfcTagReadTest {
    @Test
    fun tagDeliveredToMainActivityBecomesTheLastReadId() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainActivity sets up NFC 16 ms after onCreate, on an IO thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag("MainActivity").none { it.msg.startsWith("NFC inicializado") }) {
            check(System.currentTimeMillis() < deadline) { "MainActivity did not set up NFC" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte()), intArrayOf(1), arrayOf(Bundle()), 0L)
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))

        val nfc = NfcManager.getInstance(ApplicationProvider.getApplicationContext())
        assertEquals("04A1B2C3", nfc.nfcState.value.lastReadId)
    }
}
