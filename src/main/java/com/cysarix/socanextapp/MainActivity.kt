package com.cysarix.socanextapp

import android.content.Intent
import android.hardware.usb.UsbManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonViewModel
import com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonViewModelFactory
import com.cysarix.socanextapp.navigation.AppNavigation
import com.cysarix.socanextapp.ui.theme.SocanextAppTheme
import com.cysarix.socanextapp.utils.PerformanceMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * Extension to convert ByteArray to Hex string
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02X".format(it) }

    companion object {
        private const val TAG = "MainActivity"
    }

    // ⚡ ViewModels y componentes inicializados de manera diferida
    private lateinit var iButtonViewModel: IButtonViewModel
    private lateinit var nfcManager: NfcManager

    private var nfcAdapter: NfcAdapter? = null

    /**
     * 🚀 Control de throttling para evitar refrescos redundantes
     */
    private var lastRefreshTime = 0L
    /**
     * This is the minimum gap between refreshConnection calls triggered from onResume.
     */
    private val refreshThrottleMs = 2000L // Mínimo 2 segundos entre refreshes

    /**
     * ⚡ Sistema de monitoreo de rendimiento para medir tiempo de inicio
     */
    private val performanceMonitor = PerformanceMonitor.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ⚡ Marcar el inicio de la aplicación para medir tiempo de inicio
        performanceMonitor.markAppStart()
        performanceMonitor.startOperation("MainActivity_onCreate")

        Log.d(TAG, "onCreate llamado - Iniciando optimización de tiempo de inicio")

        // ⚡ UI inmediata SIN inicializaciones pesadas
        setContent {
            SocanextAppTheme { AppNavigation() }
        }

        Log.d(TAG, "onCreate completado en ${performanceMonitor.endOperation("MainActivity_onCreate")}ms")

        // ⚡ Inicializar componentes pesados DESPUÉS de que la UI esté visible
        lifecycleScope.launch {
            // Pequeño delay para permitir que la UI se renderice primero
            delay(16) // Un frame a 60fps

            // Ejecutar inicializaciones lazy en background
            withContext(Dispatchers.IO) {
                // This starts 16 ms after onCreate and runs on an IO thread, so the first frame is
                // not held up. The launch belongs to lifecycleScope and is cancelled if the
                // activity is destroyed first.
                Log.d(TAG, "Iniciando inicializaciones diferidas en background")
                initializeLazyComponents()
            }

            // Si la actividad ya está en primer plano, activar NFC ahora que el manager existe
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                ::nfcManager.isInitialized && nfcAdapter != null &&
                nfcManager.getNfcState().lastReadId.isNullOrEmpty()) {
                nfcManager.enableForegroundDispatch(this@MainActivity)
                nfcManager.updateNfcAvailability()
            }
        }
    }

    /**
     * ⚡ Inicialización diferida de componentes pesados
     * Se ejecuta DESPUÉS de que la UI sea visible
     */
    private suspend fun initializeLazyComponents() {
        performanceMonitor.startOperation("lazy_components_init")
        Log.d(TAG, "Iniciando inicialización lazy de componentes pesados")

        try {
            // ⚡ Inicializar ViewModel
            performanceMonitor.startOperation("iButtonViewModel_init")
            // The lateinit fields are assigned on the IO thread. The lifecycle methods read them
            // only behind isInitialized checks.
            iButtonViewModel = IButtonViewModelFactory.getInstance(this@MainActivity)
            performanceMonitor.endOperation("iButtonViewModel_init")
            Log.d(TAG, "iButtonViewModel inicializado")

            // ⚡ Inicializar NFC Manager
            performanceMonitor.startOperation("nfc_init")
            nfcManager = NfcManager.getInstance(this@MainActivity)
            nfcAdapter = NfcAdapter.getDefaultAdapter(this@MainActivity)
            performanceMonitor.endOperation("nfc_init")
            Log.d(TAG, "NFC inicializado")

            // ⚡ Cargar repositorio de iButtons
            performanceMonitor.startOperation("iButton_repository_init")
            // The repository is loaded before the USB intent is handled, so refreshConnection sees
            // it initialised.
            iButtonViewModel.initializeRepository()
            performanceMonitor.endOperation("iButton_repository_init")
            Log.d(TAG, "Repositorio iButton inicializado")

            // ⚡ Manejo de intents USB
            intent?.let { safeIntent ->
                if (safeIntent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
                    Log.d(TAG, "Refrescando conexión USB en hilo de fondo (diferido)")
                    // This handles a launch caused by a USB attach, which onNewIntent does not
                    // see.
                    iButtonViewModel.refreshConnection()
                }
            }

            val totalLazyTime = performanceMonitor.endOperation("lazy_components_init")
            Log.d(TAG, "Inicialización lazy completada exitosamente en ${totalLazyTime}ms")

        } catch (e: Exception) {
            // This closes the timer on failure too. Fields assigned before the exception stay set,
            // and later ones stay uninitialized.
            performanceMonitor.endOperation("lazy_components_init")
            Log.e(TAG, "Error en inicialización lazy", e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent recibido: ${intent.action}")

        // Si es un intent NFC (TAG_DISCOVERED, TECH_DISCOVERED o NDEF_DISCOVERED)
        if (intent.action == NfcAdapter.ACTION_TAG_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_TECH_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {

            Log.d(TAG, "Etiqueta NFC detectada")

            // Obtener el tag del intent
            val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 (TIRAMISU) the typed overload is used. Older versions fall back to
                // the deprecated untyped call.
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            }

            // Processing needs nfcManager to be assigned already. setIntent then keeps this tag
            // intent as the current one until onResume clears it.
            if (tag != null && ::nfcManager.isInitialized) {
                val tagId = tag.id
                // Two uppercase hex digits per byte, e.g. bytes 0x04, 0xA1 give "04A1".
                val hexId = tagId.toHex()
                Log.d(TAG, "NFC detectado - ID: $hexId")

                // Procesar el intent NFC normalmente
                nfcManager.processNfcIntent(intent)

                // Actualizar el intent de la actividad
                setIntent(intent)

                // Programar la limpieza de la lectura previa después de un breve delay
                Handler(Looper.getMainLooper()).postDelayed({
                    // This runs on the main thread 3000 ms after the tag is processed. Nothing
                    // here removes the callback, so it runs even if the activity has paused in the
                    // meantime.
                    nfcManager.clearPreviousRead(false, this@MainActivity)
                }, 3000) // 3 segundos de delay

            } else {
                Log.e(TAG, "Error: Tag es null en el intent NFC")
            }
        }

        // Si es un intent de USB, refresca la conexión
        if (intent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED ||
            intent.action == "android.hardware.usb.action.USB_DEVICE_DETACHED") {
            // Attach and detach both trigger the same refresh. This needs iButtonViewModel to be
            // assigned by initializeLazyComponents.
            val eventType = if (intent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) "conectado" else "desconectado"
            Log.d("com.cysarix.socanextapp-iButton", "🔌 MAIN ACTIVITY - Dispositivo USB $eventType - Ejecutando refreshConnection()")
            if (::iButtonViewModel.isInitialized) {
                iButtonViewModel.refreshConnection()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "⭐⭐ MainActivity: onResume llamado")

        // ⚡ Solo ejecutar operaciones si los componentes están inicializados
        if (::iButtonViewModel.isInitialized && ::nfcManager.isInitialized) {
            // ⚡ Limitar frecuencia de refresh USB
            val currentTime = System.currentTimeMillis()
            // lastRefreshTime starts at 0, so the first check always passes. The test is strict: a
            // resume exactly 2000 ms after the last refresh is still skipped.
            if (currentTime - lastRefreshTime > refreshThrottleMs) {
                Log.d(TAG, "⭐⭐ MainActivity: Refrescando conexión USB (última vez hace ${currentTime - lastRefreshTime}ms)")
                iButtonViewModel.refreshConnection()
                lastRefreshTime = currentTime
            } else {
                Log.d(TAG, "⭐⭐ MainActivity: Saltando refresh USB (muy reciente, hace ${currentTime - lastRefreshTime}ms)")
            }

            // Revisar disponibilidad del NFC y gestionar foreground dispatch
            if (nfcAdapter != null) {
                // Verificar si ya hay un ID NFC leído
                val lastReadId = nfcManager.getNfcState().lastReadId
                // Once an ID has been read, reading is turned off instead of re-arming foreground
                // dispatch, so the stored ID is not replaced by a new tag.
                if (!lastReadId.isNullOrEmpty()) {
                    Log.d(TAG, "⭐⭐ MainActivity: NO activando foreground dispatch porque ya hay ID: $lastReadId")
                    // Asegurar que la lectura está desactivada si ya tenemos un ID
                    nfcManager.disableReading()
                } else {
                    Log.d(TAG, "⭐⭐ MainActivity: Activando NFC porque no hay ID previo")
                    // Activar NFC solo si no hay ID previo
                    nfcManager.enableForegroundDispatch(this)
                    nfcManager.updateNfcAvailability()
                }
            } else {
                Log.d(TAG, "⭐⭐ MainActivity: NFC no disponible")
            }

            // Revisar el intent actual
            val currentIntent = intent
            Log.d(TAG, "⭐⭐ MainActivity.onResume: Verificando intent actual: $currentIntent")

            if (currentIntent != null) {
                // Si el intent actual es NFC, limpiarlo para evitar reprocesamiento
                if (currentIntent.action == NfcAdapter.ACTION_TAG_DISCOVERED ||
                    currentIntent.action == NfcAdapter.ACTION_TECH_DISCOVERED ||
                    currentIntent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {

                    Log.d(TAG, "⭐⭐ MainActivity.onResume: Intent NFC detectado, limpiando")
                    // Actualizar el intent para evitar reprocesamiento
                    setIntent(Intent(this, javaClass))
                }
            }
        } else {
            Log.d(TAG, "⭐⭐ MainActivity: Componentes aún no inicializados, esperando...")
        }
    }

    override fun onPause() {
        super.onPause()
        if (::iButtonViewModel.isInitialized) {
            iButtonViewModel.pauseOperations()
        }
        // This uses the same adapter condition as onResume, so dispatch is only disabled where it
        // could have been enabled.
        if (::nfcManager.isInitialized && nfcAdapter != null) {
            nfcManager.disableForegroundDispatch(this)
            Log.d(TAG, "NFC foreground dispatch deshabilitado")
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // ⚡ Generar reporte de rendimiento al destruir la actividad
        performanceMonitor.generatePerformanceReport(this, lifecycleScope)

        if (::iButtonViewModel.isInitialized) {
            iButtonViewModel.cleanup()
            // The shared instance is cleared only when the activity is really finishing, so it
            // survives recreation on a configuration change.
            if (isFinishing) {
                IButtonViewModelFactory.clearInstance()
            }
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    SocanextAppTheme {
        Greeting("Android")
    }
}
