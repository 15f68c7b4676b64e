package com.cysarix.socanextapp

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Clase para gestionar todo lo relacionado con la funcionalidad de NFC
 */
class NfcManager private constructor(private val context: Context) {
    
    companion object {
        const val TAG = "com.cysarix.socanextapp-iButton"
        
        @Volatile
        private var instance: NfcManager? = null
        
        fun getInstance(context: Context): NfcManager {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton never holds on to an
                // Activity. The @Volatile field plus the second null check inside synchronized
                // means only one instance is ever built.
                instance ?: NfcManager(context.applicationContext).also { instance = it }
            }
        }
    }
    
    // Adaptador NFC
    private var nfcAdapter: NfcAdapter? = null
    
    // Estado NFC
    private val _nfcState = MutableStateFlow(NfcState())
    val nfcState: StateFlow<NfcState> = _nfcState.asStateFlow()
    
    init {
        // Inicializar el adaptador NFC
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? android.nfc.NfcManager
        nfcAdapter = nfcManager?.defaultAdapter
        
        // Actualizar información de disponibilidad NFC
        updateNfcAvailability()
    }
    
    /**
     * Actualiza el estado de disponibilidad de NFC
     */
    fun updateNfcAvailability() {
        val isAvailable = nfcAdapter != null
        // This is read at call time only. Call this method again to pick up NFC being switched on
        // or off in settings.
        val isEnabled = nfcAdapter?.isEnabled == true
        
        _nfcState.update { currentState ->
            currentState.copy(
                isNfcAvailable = isAvailable,
                isNfcEnabled = isEnabled
            )
        }
    }
    
    /**
     * Obtiene el estado actual de la funcionalidad NFC
     */
    fun getNfcState(): NfcState {
        return _nfcState.value
    }
    
    /**
     * Configura la interceptación de eventos NFC
     */
    fun enableForegroundDispatch(activity: Activity) {
        try {
            // Si ya está en modo lectura, no reconfigurar
            if (_nfcState.value.isReading) {
                Log.d(TAG, "⭐⭐ BLOQUEADA activación de foreground dispatch - Ya está en modo lectura")
                return
            }
            
            // Verificar que el adaptador NFC esté disponible y habilitado
            if (nfcAdapter == null) {
                Log.e(TAG, "⭐⭐ ERROR: nfcAdapter es null")
                return
            }
            
            if (nfcAdapter?.isEnabled != true) {
                Log.e(TAG, "⭐⭐ ERROR: NFC no está habilitado en el dispositivo")
                return
            }
            
            // Configurar intent pendiente dirigido a MainActivity
            val component = ComponentName(activity.packageName, "${activity.packageName}.MainActivity")
            val intent = Intent()
            intent.component = component
            
            // Añadir flags del intent
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            
            // Usar PendingIntent con flags adecuados según versión de Android
            val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a PendingIntent must declare its mutability. It is mutable
                // because the system adds the tag extras to this intent when delivering it.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            
            val pendingIntent = PendingIntent.getActivity(
                activity, 
                0, 
                intent,
                pendingIntentFlags
            )
            
            // Configurar filtros para detectar todos los tipos de etiquetas NFC
            val filters = arrayOf(
                IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
                    try {
                        // addDataType can throw for a malformed MIME type. The failure is logged
                        // and the filter is still registered.
                        addDataType("*/*") // Aceptar cualquier tipo MIME
                    } catch (e: Exception) {
                        Log.e(TAG, "⭐⭐ Error al añadir tipo MIME", e)
                    }
                },
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
            )
            
            // Lista de tecnologías NFC soportadas
            val techList = arrayOf(
                arrayOf(Ndef::class.java.name),
                arrayOf(android.nfc.tech.NdefFormatable::class.java.name),
                arrayOf(android.nfc.tech.IsoDep::class.java.name),
                arrayOf(android.nfc.tech.NfcA::class.java.name),
                arrayOf(android.nfc.tech.NfcB::class.java.name),
                arrayOf(android.nfc.tech.NfcF::class.java.name),
                arrayOf(android.nfc.tech.NfcV::class.java.name),
                arrayOf(android.nfc.tech.MifareClassic::class.java.name),
                arrayOf(android.nfc.tech.MifareUltralight::class.java.name)
            )
            
            // Activar la interceptación
            nfcAdapter?.enableForegroundDispatch(activity, pendingIntent, filters, techList)
            
            Log.d(TAG, "⭐⭐ Foreground dispatch NFC ACTIVADO exitosamente")
            
            // Actualizar estado
            _nfcState.value = _nfcState.value.copy(isReading = true)
            
            Log.d(TAG, "⭐⭐ Estado de lectura NFC actualizado: ${_nfcState.value.isReading}")
        } catch (e: Exception) {
            Log.e(TAG, "⭐⭐ ERROR GRAVE al habilitar foreground dispatch", e)
        }
    }
    
    /**
     * Desactiva la interceptación de eventos NFC
     */
    fun disableForegroundDispatch(activity: Activity) {
        Log.d(TAG, "⭐⭐ INICIO disableForegroundDispatch - Desactivando modo de lectura NFC")
        
        try {
            if (nfcAdapter == null) {
                Log.e(TAG, "⭐⭐ No se puede deshabilitar: nfcAdapter es null")
                return
            }
            
            // Desactivar la interceptación
            nfcAdapter?.disableForegroundDispatch(activity)
            
            Log.d(TAG, "⭐⭐ Foreground dispatch NFC DESACTIVADO exitosamente")
            
            // Actualizar estado
            _nfcState.update { it.copy(isReading = false) }
            
            Log.d(TAG, "⭐⭐ Estado de lectura actualizado a: ${_nfcState.value.isReading}")
        } catch (e: Exception) {
            Log.e(TAG, "⭐⭐ ERROR GRAVE al deshabilitar foreground dispatch", e)
        }
    }
    
    /**
     * Procesa un intent NFC y devuelve el ID de la etiqueta, o null si no es válido
     */
    fun processNfcIntent(intent: Intent): String? {
        try {
            // Every return below, including this early one, still runs the finally block, so
            // isReading always ends up false.
            if (intent.action != NfcAdapter.ACTION_TAG_DISCOVERED && 
                intent.action != NfcAdapter.ACTION_TECH_DISCOVERED &&
                intent.action != NfcAdapter.ACTION_NDEF_DISCOVERED) {
                Log.d(TAG, "⭐ Intent recibido no es de NFC")
                return null
            }
            
            // Capturar y procesar la acción NFC
            Log.d(TAG, "⭐ Intent NFC recibido con acción: ${intent.action}")
            
            // Obtener la etiqueta NFC
            val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
            }
            
            if (tag == null) {
                Log.e(TAG, "⭐ Error: Tag es null en el intent NFC")
                return null
            }
            
            // Obtener el ID formateado (mismo formato que getFormattedNfcId)
            val tagId = tag.id!!
            if (tagId.isEmpty()) {
                Log.e(TAG, "⭐ Error: ID de etiqueta vacío")
                return null
            }
            
            // Usar el MISMO formato que getFormattedNfcId
            val formattedId = tagId.joinToString("") { "%02X".format(it.toInt() and 0xFF) }
            
            Log.d(TAG, "⭐ ID de etiqueta NFC: $formattedId")
            
            // Actualizar estado
            _nfcState.update { 
                it.copy(
                    lastReadId = formattedId,
                    isReading = false,
                    lastReadTime = System.currentTimeMillis()
                )
            }
            
            Log.d(TAG, "⭐ Estado actualizado - lastReadId: $formattedId, isReading: false")
            
            // Después de leer, deshabilitar el modo de escucha
            disableReading()
            
            return formattedId
        } catch (e: Exception) {
            Log.e(TAG, "⭐⭐ ERROR GRAVE al procesar intent NFC", e)
            return null
        } finally {
            // Asegurarse de que el modo de lectura se deshabilita
            disableReading()
            Log.d(TAG, "⭐⭐ FIN processNfcIntent")
        }
    }
    
    /**
     * Desactiva el modo de lectura en el estado NFC
     */
    fun disableReading() {
        val oldState = _nfcState.value.isReading
        
        // Forzar actualización del estado
        _nfcState.update { it.copy(isReading = false) }
        
        // Verificar que el cambio se aplicó
        val newState = _nfcState.value.isReading
        if (oldState != newState) {
            Log.d(TAG, "⭐⭐ disableReading: Estado actualizado de $oldState a $newState")
        } else {
            // newState can still be true here only if another writer set isReading between the
            // update and the read. The second update clears it again.
            if (newState) {
                Log.w(TAG, "⭐⭐ disableReading: ADVERTENCIA - El estado no cambió, intentando de nuevo...")
                // Intentar de nuevo si sigue siendo true
                _nfcState.update { it.copy(isReading = false) }
            }
        }
        
        Log.d(TAG, "⭐⭐ NFC reading disabled: ${_nfcState.value.isReading}")
    }
    
    /**
     * Lee datos de una etiqueta NFC a partir de un intent
     */
    fun getIdFromIntent(intent: Intent): String {
        Log.d(TAG, "⭐ DEPURACIÓN GETID: Procesando intent para obtener ID")
        Log.d(TAG, "⭐ DEPURACIÓN GETID: Action = ${intent.action}")
        Log.d(TAG, "⭐ DEPURACIÓN GETID: Extras = ${intent.extras?.keySet()?.joinToString(", ")}")
        
        // Obtener directamente el tag del intent
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        Log.d(TAG, "⭐ DEPURACIÓN GETID: Tag obtenido del intent: $tag")
        
        if (tag != null) {
            // Obtener ID en formato correcto
            val formattedId = getFormattedNfcId(tag)
            Log.d(TAG, "⭐ DEPURACIÓN GETID: ID formateado directamente: $formattedId")
            
            // Actualizar estado para mantener consistencia
            _nfcState.update { 
                it.copy(
                    lastReadId = formattedId,
                    isReading = false,
                    lastReadTime = System.currentTimeMillis()
                )
            }
            
            return formattedId
        }
        
        // Respaldo: usar processNfcIntent si no se obtuvo el tag
        Log.d(TAG, "⭐ DEPURACIÓN GETID: No se pudo obtener tag, intentando con processNfcIntent")
        // processNfcIntent also reads EXTRA_TAG, so with no tag it returns null and this method
        // returns "".
        val processedId = processNfcIntent(intent)
        Log.d(TAG, "⭐ DEPURACIÓN GETID: ID obtenido con processNfcIntent: $processedId")
        
        // The result is never null. An empty string means no ID was obtained.
        return processedId ?: ""
    }
    
    // Formatea el ID de la etiqueta en hexadecimal
    private fun getFormattedNfcId(tag: Tag): String {
        return tag.id!!.joinToString("") { "%02X".format(it.toInt() and 0xFF) }
    }
    
    /**
     * Obtiene información detallada sobre una etiqueta NFC
     */
    fun getNfcTagInfo(tag: Tag): String {
        val sb = StringBuilder()
        
        // ID de la etiqueta
        sb.append("Tag ID: ${getFormattedNfcId(tag)}\n")
        
        // Información de tecnología
        val techList = tag.techList
        sb.append("Technologies: ${techList.joinToString(", ")}\n")
        
        // Información adicional según tecnología
        try {
            // Only the first matching tech in this order is described. Any exception from the tech
            // getters is caught and appended as text instead of propagating.
            if (tag.techList.contains(android.nfc.tech.MifareClassic::class.java.name)) {
                val mifare = android.nfc.tech.MifareClassic.get(tag)
                sb.append("Mifare Classic - Size: ${mifare.size} bytes\n")
            } else if (tag.techList.contains(android.nfc.tech.MifareUltralight::class.java.name)) {
                android.nfc.tech.MifareUltralight.get(tag)
                sb.append("Mifare Ultralight\n")
            } else if (tag.techList.contains(android.nfc.tech.NfcA::class.java.name)) {
                val nfcA = android.nfc.tech.NfcA.get(tag)
                // ATQA is printed as hex bytes, while SAK is printed as a decimal number.
                sb.append("NFC-A - ATQA: ${bytesToHex(nfcA.atqa)}, SAK: ${nfcA.sak}\n")
            }
        } catch (e: Exception) {
            sb.append("Error al leer información detallada: ${e.message}\n")
        }
        
        return sb.toString()
    }
    
    private fun bytesToHex(bytes: ByteArray): String {
        return bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) }
    }
    
    /**
     * Verifica si el ID es válido (longitud mínima de 8 caracteres)
     */
    fun isValidNfcTag(tagId: String): Boolean {
        // At two hex characters per byte, 8 characters means at least a 4-byte UID. For example,
        // "04A1B2C3" passes and "04A1B2" fails.
        return tagId.length >= 8
    }
    
    /**
     * Limpia la lectura previa y, si se indica una activity, reactiva el foreground dispatch
     */
    fun clearPreviousRead(forceClean: Boolean = false, activity: Activity? = null) {
        Log.d(TAG, "⭐⭐ clearPreviousRead: Limpiando estado previo de NFC (force=$forceClean)")
        
        // Verificar la última lectura
        val timeSinceLastRead = System.currentTimeMillis() - _nfcState.value.lastReadTime
        
        // Si es una limpieza forzada o ha pasado suficiente tiempo, limpiar
        if (forceClean || timeSinceLastRead >= 500 || _nfcState.value.lastReadId.isNullOrEmpty()) {
            _nfcState.update { 
                it.copy(
                    isReading = false,
                    lastReadId = null,
                    lastReadTime = 0L
                )
            }
            
            // Reactivar si se proporciona activity
            if (activity != null) {
                Log.d(TAG, "⭐⭐ clearPreviousRead: Reactivando foreground dispatch")
                // The re-enable runs 100 ms later on the main thread, which foreground dispatch
                // requires. Because isReading was cleared above, the guard in
                // enableForegroundDispatch does not block it.
                Handler(Looper.getMainLooper()).postDelayed({
                    enableForegroundDispatch(activity)
                }, 100)
            }
            
            Log.d(TAG, "⭐⭐ clearPreviousRead: Estado limpiado - lastReadId: ${_nfcState.value.lastReadId}, isReading: ${_nfcState.value.isReading}")
        } else {
            Log.d(TAG, "⭐⭐ clearPreviousRead: Ignorando limpieza, lectura muy reciente (${timeSinceLastRead} ms)")
        }
    }
}
