/*
 * Stores iButton settings in a private SharedPreferences file and exposes four of them as
 * StateFlows that can be observed. Each setter writes its key with apply(). For the observed
 * settings it then pushes the same value into the matching MutableStateFlow, and it logs the
 * change. Numeric setters clamp their input before storing, while getters return whatever is
 * stored or the companion default. resetToDefaults clears the file and resets the flows by hand,
 * and getConfigSummary reads every setting fresh from the preferences.
 */
package com.cysarix.socanextapp.ibutton.core

import android.content.Context
import android.content.SharedPreferences
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestor de configuración persistente para iButton
 *
 * Proporciona configuraciones sincronizadas y persistentes utilizando
 * StateFlow para actualizaciones reactivas y SharedPreferences para persistencia.
 */
class IButtonConfigManager(private val context: Context) {

    /**
     * This must stay declared before the flows below. Properties initialize in declaration order,
     * and each flow's initial value calls a getter that reads prefs, which would still be null if
     * this came later.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Configuraciones sincronizadas con StateFlow
    private val _autoRetryEnabled = MutableStateFlow(getAutoRetryEnabled())
    /**
     * Read-only view that changes only through setAutoRetryEnabled or resetToDefaults on this
     * instance, so another instance writing the same preferences file does not update it.
     */
    val autoRetryEnabled: StateFlow<Boolean> = _autoRetryEnabled.asStateFlow()

    private val _maxRetryAttempts = MutableStateFlow(getMaxRetryAttempts())
    /**
     * Starts from the stored value, which the getter does not clamp; later values always lie
     * within 1 to 10, from the setter's clamp or the default 3.
     */
    val maxRetryAttempts: StateFlow<Int> = _maxRetryAttempts.asStateFlow()

    private val _cacheEnabled = MutableStateFlow(getCacheEnabled())
    val cacheEnabled: StateFlow<Boolean> = _cacheEnabled.asStateFlow()

    private val _debugLoggingEnabled = MutableStateFlow(getDebugLoggingEnabled())
    val debugLoggingEnabled: StateFlow<Boolean> = _debugLoggingEnabled.asStateFlow()

    /**
     * Keys and defaults are shared by getters, setters and resetToDefaults. Every default lies
     * inside the range its setter clamps to, for example the 1000 ms retry delay within 100 to
     * 10000.
     */
    companion object {
        private const val PREFS_NAME = "ibutton_config"

        // Claves de configuración
        private const val KEY_AUTO_RETRY_ENABLED = "auto_retry_enabled"
        private const val KEY_MAX_RETRY_ATTEMPTS = "max_retry_attempts"
        private const val KEY_RETRY_DELAY_MS = "retry_delay_ms"
        private const val KEY_CONNECTION_TIMEOUT_MS = "connection_timeout_ms"
        private const val KEY_READ_TIMEOUT_MS = "read_timeout_ms"
        private const val KEY_CACHE_ENABLED = "cache_enabled"
        private const val KEY_CACHE_EXPIRATION_MS = "cache_expiration_ms"
        private const val KEY_DEBUG_LOGGING_ENABLED = "debug_logging_enabled"
        private const val KEY_VIBRATION_ENABLED = "vibration_enabled"
        private const val KEY_SOUND_ENABLED = "sound_enabled"
        private const val KEY_AUTO_FORMAT_ROM_ID = "auto_format_rom_id"

        // Valores por defecto
        private const val DEFAULT_AUTO_RETRY_ENABLED = true
        private const val DEFAULT_MAX_RETRY_ATTEMPTS = 3
        private const val DEFAULT_RETRY_DELAY_MS = 1000L
        private const val DEFAULT_CONNECTION_TIMEOUT_MS = 5000L
        private const val DEFAULT_READ_TIMEOUT_MS = 10000L
        private const val DEFAULT_CACHE_ENABLED = true
        private const val DEFAULT_CACHE_EXPIRATION_MS = 30000L
        private const val DEFAULT_DEBUG_LOGGING_ENABLED = false
        private const val DEFAULT_VIBRATION_ENABLED = true
        private const val DEFAULT_SOUND_ENABLED = true
        private const val DEFAULT_AUTO_FORMAT_ROM_ID = true
    }

    /**
     * Configuración de reintentos automáticos
     */
    fun getAutoRetryEnabled(): Boolean {
        return prefs.getBoolean(KEY_AUTO_RETRY_ENABLED, DEFAULT_AUTO_RETRY_ENABLED)
    }

    fun setAutoRetryEnabled(enabled: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a getter called right after sees the new value even before the write finishes.
        prefs.edit().putBoolean(KEY_AUTO_RETRY_ENABLED, enabled).apply()
        // Assigning a value equal to the current one emits nothing, since StateFlow only notifies
        // collectors on change.
        _autoRetryEnabled.value = enabled
        IButtonLogger.info("IButtonConfigManager", "Auto retry ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    fun getMaxRetryAttempts(): Int {
        return prefs.getInt(KEY_MAX_RETRY_ATTEMPTS, DEFAULT_MAX_RETRY_ATTEMPTS)
    }

    fun setMaxRetryAttempts(attempts: Int) {
        // Out-of-range input is clamped rather than rejected: 0 becomes 1 and 15 becomes 10, and
        // the clamped value is what gets stored, published and logged.
        val coercedValue = attempts.coerceIn(1, 10)
        prefs.edit().putInt(KEY_MAX_RETRY_ATTEMPTS, coercedValue).apply()
        _maxRetryAttempts.value = coercedValue
        IButtonLogger.info("IButtonConfigManager", "Máximo de reintentos configurado a: $coercedValue")
    }

    fun getRetryDelayMs(): Long {
        return prefs.getLong(KEY_RETRY_DELAY_MS, DEFAULT_RETRY_DELAY_MS)
    }

    /**
     * No flow backs this setting, so callers must call getRetryDelayMs each time to see changes.
     * Input is clamped to 100–10000 ms, so 50 is stored as 100.
     */
    fun setRetryDelayMs(delayMs: Long) {
        val coercedValue = delayMs.coerceIn(100, 10000)
        prefs.edit().putLong(KEY_RETRY_DELAY_MS, coercedValue).apply()
        IButtonLogger.info("IButtonConfigManager", "Delay de reintento configurado a: ${coercedValue}ms")
    }

    /**
     * Configuración de timeouts
     */
    fun getConnectionTimeoutMs(): Long {
        return prefs.getLong(KEY_CONNECTION_TIMEOUT_MS, DEFAULT_CONNECTION_TIMEOUT_MS)
    }

    /**
     * Clamped to 1000–30000 ms, so 500 is stored as 1000; this setting is not observable and must
     * be read through the getter.
     */
    fun setConnectionTimeoutMs(timeoutMs: Long) {
        val coercedValue = timeoutMs.coerceIn(1000, 30000)
        prefs.edit().putLong(KEY_CONNECTION_TIMEOUT_MS, coercedValue).apply()
        IButtonLogger.info("IButtonConfigManager", "Timeout de conexión configurado a: ${coercedValue}ms")
    }

    fun getReadTimeoutMs(): Long {
        return prefs.getLong(KEY_READ_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS)
    }

    /**
     * Allows a higher ceiling than the connection timeout, 1000–60000 ms, so 90000 is stored as
     * 60000.
     */
    fun setReadTimeoutMs(timeoutMs: Long) {
        val coercedValue = timeoutMs.coerceIn(1000, 60000)
        prefs.edit().putLong(KEY_READ_TIMEOUT_MS, coercedValue).apply()
        IButtonLogger.info("IButtonConfigManager", "Timeout de lectura configurado a: ${coercedValue}ms")
    }

    /**
     * Configuración de caché
     */
    fun getCacheEnabled(): Boolean {
        return prefs.getBoolean(KEY_CACHE_ENABLED, DEFAULT_CACHE_ENABLED)
    }

    fun setCacheEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_CACHE_ENABLED, enabled).apply()
        _cacheEnabled.value = enabled
        IButtonLogger.info("IButtonConfigManager", "Caché ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    fun getCacheExpirationMs(): Long {
        return prefs.getLong(KEY_CACHE_EXPIRATION_MS, DEFAULT_CACHE_EXPIRATION_MS)
    }

    /**
     * Clamped to 5000–300000 ms, so a 600000 ms request stores 300000; cacheEnabled has a flow but
     * this value does not.
     */
    fun setCacheExpirationMs(expirationMs: Long) {
        val coercedValue = expirationMs.coerceIn(5000, 300000)
        prefs.edit().putLong(KEY_CACHE_EXPIRATION_MS, coercedValue).apply()
        IButtonLogger.info("IButtonConfigManager", "Expiración de caché configurada a: ${coercedValue}ms")
    }

    /**
     * Configuraciones de logging
     */
    fun getDebugLoggingEnabled(): Boolean {
        return prefs.getBoolean(KEY_DEBUG_LOGGING_ENABLED, DEFAULT_DEBUG_LOGGING_ENABLED)
    }

    fun setDebugLoggingEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DEBUG_LOGGING_ENABLED, enabled).apply()
        _debugLoggingEnabled.value = enabled
        IButtonLogger.info("IButtonConfigManager", "Debug logging ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    /**
     * Configuraciones de interfaz de usuario
     */
    fun getVibrationEnabled(): Boolean {
        return prefs.getBoolean(KEY_VIBRATION_ENABLED, DEFAULT_VIBRATION_ENABLED)
    }

    /**
     * Vibration, sound and ROM ID formatting settings have no flows; they are only stored and
     * logged.
     */
    fun setVibrationEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_VIBRATION_ENABLED, enabled).apply()
        IButtonLogger.info("IButtonConfigManager", "Vibración ${if (enabled) "habilitada" else "deshabilitada"}")
    }

    fun getSoundEnabled(): Boolean {
        return prefs.getBoolean(KEY_SOUND_ENABLED, DEFAULT_SOUND_ENABLED)
    }

    fun setSoundEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply()
        IButtonLogger.info("IButtonConfigManager", "Sonido ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    /**
     * Configuraciones de formato
     */
    fun getAutoFormatRomId(): Boolean {
        return prefs.getBoolean(KEY_AUTO_FORMAT_ROM_ID, DEFAULT_AUTO_FORMAT_ROM_ID)
    }

    fun setAutoFormatRomId(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_FORMAT_ROM_ID, enabled).apply()
        IButtonLogger.info("IButtonConfigManager", "Auto formateo de ROM ID ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    /**
     * Resetea todas las configuraciones a los valores por defecto
     */
    fun resetToDefaults() {
        // clear() removes every key in this preferences file, including the unobserved ones, so
        // all getters fall back to their companion defaults.
        prefs.edit().clear().apply()

        // Actualizar StateFlows
        _autoRetryEnabled.value = DEFAULT_AUTO_RETRY_ENABLED
        // Clearing preferences does not notify the flows, so each observed setting is reset here
        // by hand. The other settings need no extra step because they are read from preferences on
        // demand.
        _maxRetryAttempts.value = DEFAULT_MAX_RETRY_ATTEMPTS
        _cacheEnabled.value = DEFAULT_CACHE_ENABLED
        _debugLoggingEnabled.value = DEFAULT_DEBUG_LOGGING_ENABLED

        IButtonLogger.info("IButtonConfigManager", "Configuraciones reseteadas a valores por defecto")
    }

    /**
     * Obtiene un resumen de todas las configuraciones
     */
    fun getConfigSummary(): Map<String, Any> {
        // Each entry calls its getter at this moment, so the map is a snapshot with Boolean, Int
        // and Long values boxed as Any, and later changes do not alter it.
        return mapOf(
            "autoRetryEnabled" to getAutoRetryEnabled(),
            "maxRetryAttempts" to getMaxRetryAttempts(),
            "retryDelayMs" to getRetryDelayMs(),
            "connectionTimeoutMs" to getConnectionTimeoutMs(),
            "readTimeoutMs" to getReadTimeoutMs(),
            "cacheEnabled" to getCacheEnabled(),
            "cacheExpirationMs" to getCacheExpirationMs(),
            "debugLoggingEnabled" to getDebugLoggingEnabled(),
            "vibrationEnabled" to getVibrationEnabled(),
            "soundEnabled" to getSoundEnabled(),
            "autoFormatRomId" to getAutoFormatRomId()
        )
    }
}
