/*
 * Shows a Compose test screen and tells it when a USB device is attached or detached while this
 * activity is already running. onNewIntent raises a counter held in Compose state, and the screen
 * gets a read-only view of it, so each matching intent changes the value it sees.
 */
package com.cysarix.socanextapp

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.cysarix.socanextapp.ui.theme.SocanextAppTheme

class IdRomTestActivity : ComponentActivity() {
    /**
     * Only this activity writes the counter, which starts at 0.
     */
    private val _usbEventTrigger: MutableState<Int> = mutableStateOf(0)
    /**
     * Read-only view handed to the screen, so the screen cannot change the count.
     */
    val usbEventTrigger: State<Int> = _usbEventTrigger
    
    companion object {
        private const val TAG = "IdRomTestActivity"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate llamado")
        
        setContent {
            SocanextAppTheme {
                // Passing the State object rather than its current value lets the screen recompose
                // when the count changes.
                IdRomTestScreen(usbEventTrigger)
            }
        }
    }
    
    /**
     * Runs when an intent reaches the existing instance; actions other than the two USB ones are
     * only logged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent recibido: ${intent.action}")
        
        // Detectar eventos de USB
        when (intent.action) {
            "android.hardware.usb.action.USB_DEVICE_ATTACHED",
            "android.hardware.usb.action.USB_DEVICE_DETACHED" -> {
                // Attach and detach are treated alike, and the count only grows, for example from
                // 0 to 1 on an attach and to 2 on the next detach, so every event gives a new
                // value.
                Log.d(TAG, "Intent USB detectado en IdRomTestActivity - actualizando estado automáticamente")
                // Incrementar trigger para forzar recomposición
                _usbEventTrigger.value = _usbEventTrigger.value + 1
            }
        }
    }
}
