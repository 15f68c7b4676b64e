/*
 * Backs a profile screen with three observable states: user data read from UserPreferences, the
 * result of an app-update check, and a debug panel that collects check steps. An update check
 * starts in checkVersionAsync, which reads a timestamp and the last found AppVersionInfo from
 * SharedPreferences. An automatic call within the one-hour cooldown answers from that stored data
 * and schedules a silent refresh 30 seconds later. A manual call or an expired cache goes through
 * performImmediateVersionCheck, which runs performVersionCheck on the IO dispatcher and stores the
 * outcome. Debug entries are recorded only while setDebugMode(true) is in effect, in a
 * lock-guarded list that is copied into debugState. logout clears the stored session and resets
 * the user and version states before calling back.
 */
package com.cysarix.socanextapp.ui.profile

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.models.AppVersionInfo
import com.cysarix.socanextapp.data.models.UpdateDebugLogEntry
import com.cysarix.socanextapp.data.models.UpdateDebugState
import com.cysarix.socanextapp.data.models.UpdateLogType
import com.cysarix.socanextapp.data.network.AppVersionService
import com.cysarix.socanextapp.utils.PerformanceMonitor
import com.cysarix.socanextapp.utils.VersionUtils
import com.google.gson.Gson
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The version checks share the stored cache and the background flag, so a check triggered from one
 * call can change what the next automatic call sees.
 */
class ProfileViewModel : ViewModel() {
    companion object {
        private const val TAG = "ProfileViewModel"
        private const val UPDATER_TAG = "socanextapp-updater"
    }
    
    /**
     * Starts as Loading, becomes Success or Error when loadUserData finishes, and goes back to
     * Loading on logout.
     */
    private val _userState = MutableStateFlow<UserState>(UserState.Loading)
    val userState = _userState.asStateFlow()
    
    /**
     * Stays Idle until a check reports. Checking is set only by automatic checks that go to the
     * network; manual checks move straight from the previous value to the result.
     */
    private val _versionState = MutableStateFlow<VersionState>(VersionState.Idle)
    val versionState = _versionState.asStateFlow()
    
    /**
     * A fresh UpdateDebugState replaces this at the start of each check made while debug mode is
     * on; its logs field always holds a copy of tempDebugLogs.
     */
    private val _debugState = MutableStateFlow(UpdateDebugState())
    val debugState = _debugState.asStateFlow()
    
    // Settings
    var isDebugModeEnabled = false
        private set
    
    // Cache persistente para versionado
    private var lastVersionCheck = 0L
    private var cachedVersionInfo: AppVersionInfo? = null
    /**
     * Raised inside the coroutine started by scheduleBackgroundCheck and lowered in its finally
     * block, so a second request made while one refresh is pending or running is skipped.
     */
    private var backgroundCheckInProgress = false
    /**
     * 60 × 60 × 1000 = 3,600,000 ms. It is compared with the time elapsed since the stored
     * timestamp, and it appears as 3600 s in the logs.
     */
    private val versionCheckCooldown = 60 * 60 * 1000L // 1 hora en milisegundos
    
    // Logs temporales en memoria
    private val tempDebugLogs = mutableListOf<UpdateDebugLogEntry>()
    
    // Claves para SharedPreferences
    private val cacheKey = "version_check_cache"
    /**
     * Both keys live in the "version_cache" preferences file, which loadVersionCache and
     * saveVersionCache open under the same name.
     */
    private val lastCheckKey = "last_version_check"
    
    /**
     * Returns the stored timestamp and the decoded info. A missing timestamp reads as 0L, so the
     * elapsed time equals the current epoch time and the cache always counts as expired. Any
     * failure while reading returns (0L, null), which has the same effect.
     */
    private suspend fun loadVersionCache(context: Context): Pair<Long, AppVersionInfo?> = withContext(Dispatchers.IO) {
        try {
            val sharedPref = context.getSharedPreferences("version_cache", Context.MODE_PRIVATE)
            val lastCheck = sharedPref.getLong(lastCheckKey, 0L)
            val cachedJson = sharedPref.getString(cacheKey, null)
            
            var cachedInfo: AppVersionInfo? = null
            if (cachedJson != null) {
                try {
                    // If the JSON cannot be decoded, only the info becomes null while the
                    // timestamp is kept. Within the cooldown, an automatic call then reports
                    // UpToDate.
                    cachedInfo = Gson().fromJson(cachedJson, AppVersionInfo::class.java)
                } catch (e: Exception) {
                    Log.w(TAG, "Error deserializando cache de versión", e)
                }
            }
            
            return@withContext Pair(lastCheck, cachedInfo)
        } catch (e: Exception) {
            Log.w(TAG, "Error cargando cache de versión", e)
            return@withContext Pair(0L, null)
        }
    }
    
    /**
     * Called only after a successful check, never after an Error result. The write happens on IO,
     * and apply() commits in the background. Failures are logged and swallowed, so the caller
     * never sees them.
     */
    private suspend fun saveVersionCache(context: Context, versionInfo: AppVersionInfo?) = withContext(Dispatchers.IO) {
        try {
            val sharedPref = context.getSharedPreferences("version_cache", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            
            // The time is stamped for both outcomes, so an "up to date" answer also starts a new
            // one-hour cooldown.
            editor.putLong(lastCheckKey, System.currentTimeMillis())
            
            if (versionInfo != null) {
                val json = Gson().toJson(versionInfo)
                editor.putString(cacheKey, json)
            } else {
                // Removing the key keeps update info from an older check from surviving a later
                // up-to-date result. A missing key is what loadVersionCache reads back as null.
                editor.remove(cacheKey)
            }
            
            editor.apply()
            Log.d(TAG, "Cache de versión guardado exitosamente")
        } catch (e: Exception) {
            Log.w(TAG, "Error guardando cache de versión", e)
        }
    }
    
    /**
     * Each call launches its own coroutine. The four preference values are read on IO, then
     * published as Success, or as Error with the exception message.
     */
    fun loadUserData(context: Context) {
        viewModelScope.launch {
            try {
                Log.d(TAG, "Iniciando carga de datos del usuario en background")

                // Mantener estado de carga mientras se obtienen los datos
                _userState.value = UserState.Loading

                // Operación en IO para no bloquear el hilo principal
                val userData = withContext(Dispatchers.IO) {
                    val userPreferences = UserPreferences(context)
                    // Each flow is read once with first(), one after another, so the data is a
                    // snapshot and later changes to the preferences are not followed.
                    UserData(
                        userName = userPreferences.userName.first(),
                        entityName = userPreferences.entityName.first(),
                        roleName = userPreferences.roleName.first(),
                        userCode = userPreferences.userCode.first()
                    )
                }

                Log.d(TAG, "Datos del usuario cargados exitosamente: ${userData.userName}")

                // Actualizar UI en hilo principal (viewModelScope por defecto usa Main)
                _userState.value = UserState.Success(userData)
                
                // Finalizar medición de rendimiento
                val performanceMonitor = PerformanceMonitor.getInstance()
                // Reached only after Success has been set. The catch branch does not call
                // endOperation for this operation.
                performanceMonitor.endOperation("profile_user_data_load")
                
            } catch (e: Exception) {
                Log.e(TAG, "Error cargando datos del usuario", e)
                _userState.value = UserState.Error("Error al cargar datos del usuario: ${e.message}")
            }
        }
    }
    
    /**
     * Verifica actualizaciones de forma optimizada con cache y logging detallado
     * @param context Contexto de la aplicación
     * @param isManual true si es verificación manual (siempre consulta servidor), false si es automática (usa cache)
     */
    fun checkVersionAsync(context: Context, isManual: Boolean = false) {
        // Runs in viewModelScope, so the check is cancelled together with the ViewModel. Any
        // exception that escapes the steps below ends in VersionState.Error.
        viewModelScope.launch {
            try {
                // Logs detallados solo con modo debug
                if (isDebugModeEnabled) {
                    // Clearing first makes the panel show only this run's entries, including those
                    // produced by the version lookup just below.
                    synchronized(tempDebugLogs) { tempDebugLogs.clear() }
                    // The callback maps the string type labels onto UpdateLogType. Any label not
                    // listed is dropped, because the when has no else branch.
                    val currentVersion = VersionUtils.getVersionName(context) { type, message ->
                        when (type) {
                            "SUCCESS" -> addDebugLog(UpdateLogType.SUCCESS, message)
                            "INFO" -> addDebugLog(UpdateLogType.INFO, message)
                            "STEP" -> addDebugLog(UpdateLogType.STEP, message)
                            "ERROR" -> addDebugLog(UpdateLogType.ERROR, message)
                            "WARNING" -> addDebugLog(UpdateLogType.WARNING, message)
                        }
                    }
                    
                    // This new state is built without passing the entries that the callback above
                    // just recorded. They remain in tempDebugLogs, and the next addDebugLog call
                    // copies the whole list back into the state.
                    _debugState.value = UpdateDebugState(
                        isEnabled = true,
                        startTime = System.currentTimeMillis(),
                        currentVersion = currentVersion,
                        isManualCheck = isManual
                    )
                    
                    addDebugLog(UpdateLogType.STEP, "Iniciando verificación de actualización")
                    addDebugLog(UpdateLogType.INFO, "Tipo de verificación", if (isManual) "Manual" else "Automática")
                    addDebugLog(UpdateLogType.INFO, "Versión actual final", currentVersion)
                }
                
                Log.d(UPDATER_TAG, "=== INICIO checkVersionAsync ===")
                Log.d(UPDATER_TAG, "Parámetros: isManual=$isManual")
                Log.d(UPDATER_TAG, "Timestamp actual: ${System.currentTimeMillis()}")
                
                // Cargar información de cache guardada de forma persistente
                if (isDebugModeEnabled) addDebugLog(UpdateLogType.STEP, "Cargando cache persistente")
                Log.d(UPDATER_TAG, "Cargando cache persistente...")
                val (persistentLastCheck, persistentCachedInfo) = loadVersionCache(context)
                val currentTime = System.currentTimeMillis()
                // Example: stored at 10:00 and checked at 10:20 gives 1,200,000 ms, which is below
                // 3,600,000, so an automatic call uses the cache. A negative value, seen when the
                // device clock has moved back, also passes the cooldown test.
                val timeSinceLastCheck = currentTime - persistentLastCheck
                val timeSinceLastCheckSeconds = timeSinceLastCheck / 1000
                val cooldownSeconds = versionCheckCooldown / 1000
                
                if (isDebugModeEnabled) {
                    addDebugLog(UpdateLogType.INFO, "Cache cargado exitosamente")
                    addDebugLog(UpdateLogType.INFO, "Última verificación", "Hace ${timeSinceLastCheckSeconds}s")
                    addDebugLog(UpdateLogType.INFO, "Cooldown configurado", "${cooldownSeconds}s")
                    if (persistentCachedInfo != null) {
                        addDebugLog(UpdateLogType.INFO, "Info cacheada", "v${persistentCachedInfo.version}")
                    } else {
                        addDebugLog(UpdateLogType.INFO, "Info cacheada", "Sin cache disponible")
                    }
                }
                
                Log.d(UPDATER_TAG, "Cache cargado:")
                Log.d(UPDATER_TAG, "- Última verificación: $persistentLastCheck")
                Log.d(UPDATER_TAG, "- Tiempo transcurrido: ${timeSinceLastCheckSeconds}s")
                Log.d(UPDATER_TAG, "- Cooldown configurado: ${cooldownSeconds}s")
                Log.d(UPDATER_TAG, "- Info cacheada: ${if (persistentCachedInfo != null) "SÍ (v${persistentCachedInfo.version})" else "NO"}")
                
                // Si no es manual y el cache es válido, usar información cacheada persistente
                if (!isManual && timeSinceLastCheck < versionCheckCooldown) {
                    // Reached only for automatic calls inside the cooldown. The stored version is
                    // compared again with the installed one rather than trusted as-is, so after
                    // the app has been updated to that version this path reports UpToDate.
                    if (isDebugModeEnabled) addDebugLog(UpdateLogType.SUCCESS, "Cache válido, usando datos cacheados")
                    Log.d(UPDATER_TAG, "=== USANDO CACHE VÁLIDO ===")
                    Log.d(UPDATER_TAG, "Cache válido, evitando petición HTTP")
                    
                    // This lookup passes no callback, so it adds no debug entries.
                    val currentVersion = VersionUtils.getVersionName(context)
                    
                    if (persistentCachedInfo != null) {
                        // Example: installed "1.2.9" against stored "1.3" gives a negative result,
                        // so the stored info is published as UpdateAvailable.
                        val updateAvailable = compareVersions(currentVersion, persistentCachedInfo.version) < 0
                        if (updateAvailable) {
                            // These calls are not wrapped in a debug check, but addDebugLog
                            // returns at once when debug mode is off.
                            addDebugLog(UpdateLogType.SUCCESS, "Actualización disponible (desde cache)", "v${persistentCachedInfo.version}")
                            addDebugLog(UpdateLogType.INFO, "Comparación", "$currentVersion < ${persistentCachedInfo.version}")
                            
                            // Actualizar estado de debug antes de cambiar VersionState
                            _debugState.value = _debugState.value.copy(
                                finalResult = "Actualización disponible",
                                endTime = System.currentTimeMillis(),
                                remoteVersion = persistentCachedInfo.version
                            )
                            Log.d(UPDATER_TAG, "Aplicando estado: UpdateAvailable con versión ${persistentCachedInfo.version}")
                            _versionState.value = VersionState.UpdateAvailable(persistentCachedInfo)
                        } else {
                            addDebugLog(UpdateLogType.SUCCESS, "Aplicación actualizada (desde cache)")
                            addDebugLog(UpdateLogType.INFO, "Comparación", "$currentVersion >= ${persistentCachedInfo.version}")
                            
                            // Actualizar estado de debug antes de cambiar VersionState
                            _debugState.value = _debugState.value.copy(
                                finalResult = "Aplicación actualizada",
                                endTime = System.currentTimeMillis()
                            )
                            Log.d(UPDATER_TAG, "Aplicando estado: UpToDate")
                            _versionState.value = VersionState.UpToDate
                        }
                    } else {
                        // With no stored info, the cache holds either an up-to-date result,
                        // because the JSON was removed on save, or JSON that could not be decoded.
                        // Both cases are shown as UpToDate.
                        addDebugLog(UpdateLogType.SUCCESS, "Aplicación actualizada (desde cache)")
                        
                        // Actualizar estado de debug antes de cambiar VersionState
                        _debugState.value = _debugState.value.copy(
                            finalResult = "Aplicación actualizada",
                            endTime = System.currentTimeMillis()
                        )
                        Log.d(UPDATER_TAG, "Aplicando estado: UpToDate")
                        _versionState.value = VersionState.UpToDate
                    }
                    
                    // Programar verificación en background (NO actualiza UI)
                    if (isDebugModeEnabled) addDebugLog(UpdateLogType.INFO, "Programando verificación en background")
                    Log.d(UPDATER_TAG, "Programando verificación en background...")
                    // Called after the UI state has been set. The refresh writes only to storage
                    // and to cachedVersionInfo, so its result shows up on a later automatic call.
                    // A successful refresh also restamps the time, which extends the cooldown.
                    scheduleBackgroundCheck(context)
                    Log.d(UPDATER_TAG, "=== FIN checkVersionAsync (usando cache) ===")
                    // Returning here skips the immediate network check below.
                    return@launch
                }
                
                // Si es manual o el cache expiró, proceder con verificación inmediata
                if (isDebugModeEnabled) {
                    addDebugLog(UpdateLogType.WARNING, 
                        if (isManual) "Verificación manual solicitada" else "Cache expirado", 
                        "Procediendo con verificación en servidor")
                }
                Log.d(UPDATER_TAG, "=== CACHE NO VÁLIDO O VERIFICACIÓN MANUAL ===")
                Log.d(UPDATER_TAG, "Razón: ${if (isManual) "verificación manual solicitada" else "cache expirado"}")
                Log.d(UPDATER_TAG, "Iniciando verificación inmediata...")
                performImmediateVersionCheck(context, isManual)
                
            } catch (e: Exception) {
                Log.e(UPDATER_TAG, "=== ERROR EN checkVersionAsync ===")
                Log.e(UPDATER_TAG, "Excepción: ${e.javaClass.simpleName}")
                Log.e(UPDATER_TAG, "Mensaje: ${e.message}")
                Log.e(UPDATER_TAG, "Stack trace:", e)
                // performVersionCheck reports its failures as a result instead of throwing, so
                // this catch handles exceptions from the other steps, such as the version name
                // lookups.
                _versionState.value = VersionState.Error("Error: ${e.message}")
                Log.e(UPDATER_TAG, "=== FIN checkVersionAsync (con error) ===")
            }
        }
    }
    
    /**
     * Realiza una verificación inmediata de versión
     */
    private suspend fun performImmediateVersionCheck(context: Context, isManual: Boolean) {
        Log.d(UPDATER_TAG, "=== VERIFICACIÓN INMEDIATA ===")
        Log.d(UPDATER_TAG, "Tipo: ${if (isManual) "MANUAL" else "AUTOMÁTICA"}")
        Log.d(UPDATER_TAG, "Timestamp: ${System.currentTimeMillis()}")
        
        // Solo actualizar estado si no es manual
        if (!isManual) {
            Log.d(UPDATER_TAG, "Actualizando estado UI a 'Checking'")
            // Manual calls skip Checking, so the UI keeps its current state until the result
            // arrives.
            _versionState.value = VersionState.Checking
        }
        
        // Ejecutar verificación en background
        Log.d(UPDATER_TAG, "Ejecutando verificación en hilo IO...")
        // The network call and the client setup run on IO; the branches below that set the states
        // run back on the caller's context.
        val result = withContext(Dispatchers.IO) {
            performVersionCheck(context)
        }
        
        Log.d(UPDATER_TAG, "Verificación completada, procesando resultado...")
        // Procesar resultado y actualizar estado de UI
        when (result) {
            is VersionCheckResult.UpdateAvailable -> {
                Log.d(UPDATER_TAG, "=== RESULTADO: ACTUALIZACIÓN DISPONIBLE ===")
                Log.d(UPDATER_TAG, "Nueva versión: ${result.versionInfo.version}")
                Log.d(UPDATER_TAG, "Actualizando estado UI y guardando en cache...")
                // The state is published before the cache write, so the UI does not wait for
                // storage.
                _versionState.value = VersionState.UpdateAvailable(result.versionInfo)
                // Guardar en cache persistente
                saveVersionCache(context, result.versionInfo)
                val performanceMonitor = PerformanceMonitor.getInstance()
                // Every branch, the error branch included, ends the "profile_version_check"
                // measurement.
                performanceMonitor.endOperation("profile_version_check")
                Log.d(UPDATER_TAG, "Medición de rendimiento finalizada")
            }
            is VersionCheckResult.UpToDate -> {
                Log.d(UPDATER_TAG, "=== RESULTADO: APLICACIÓN ACTUALIZADA ===")
                Log.d(UPDATER_TAG, "Actualizando estado UI y guardando en cache...")
                _versionState.value = VersionState.UpToDate
                // Guardar en cache persistente (sin info de actualización)
                saveVersionCache(context, null)
                val performanceMonitor = PerformanceMonitor.getInstance()
                performanceMonitor.endOperation("profile_version_check")
                Log.d(UPDATER_TAG, "Medición de rendimiento finalizada")
            }
            is VersionCheckResult.Error -> {
                Log.e(UPDATER_TAG, "=== RESULTADO: ERROR ===")
                Log.e(UPDATER_TAG, "Mensaje de error: ${result.message}")
                Log.e(UPDATER_TAG, "Actualizando estado UI con error...")
                // Nothing is saved on error, so the old timestamp stays and the next automatic
                // call goes to the network again once the cooldown has passed.
                _versionState.value = VersionState.Error(result.message)
                val performanceMonitor = PerformanceMonitor.getInstance()
                performanceMonitor.endOperation("profile_version_check")
                Log.d(UPDATER_TAG, "Medición de rendimiento finalizada (con error)")
            }
        }
        Log.d(UPDATER_TAG, "=== FIN VERIFICACIÓN INMEDIATA ===")
    }
    
    /**
     * Programa una verificación en background usando coroutines
     */
    private fun scheduleBackgroundCheck(context: Context) {
        Log.d(UPDATER_TAG, "=== PROGRAMANDO VERIFICACIÓN EN BACKGROUND ===")
        // The flag is tested here but raised only inside the launched coroutine below.
        if (backgroundCheckInProgress) {
            Log.d(UPDATER_TAG, "Verificación en background ya en progreso, omitiendo")
            Log.d(UPDATER_TAG, "=== FIN scheduleBackgroundCheck (ya en progreso) ===")
            return
        }

        Log.d(UPDATER_TAG, "Marcando verificación en background como iniciada")
        
        viewModelScope.launch {
            try {
                backgroundCheckInProgress = true
                // Esperar 30 segundos antes de verificar
                Log.d(UPDATER_TAG, "Esperando 30 segundos antes de verificación en background...")
                // The wait is 30,000 ms. If the ViewModel is cleared during the wait, the
                // coroutine is cancelled and the finally block still lowers the flag.
                delay(30000)
                
                Log.d(UPDATER_TAG, "=== EJECUTANDO VERIFICACIÓN SILENCIOSA EN BACKGROUND ===")
                Log.d(UPDATER_TAG, "Timestamp: ${System.currentTimeMillis()}")
                
                // Hacer verificación silenciosa
                Log.d(UPDATER_TAG, "Ejecutando performVersionCheck en hilo IO...")
                val result = withContext(Dispatchers.IO) {
                    // While debug mode is on, performVersionCheck adds its entries to the current
                    // debug list. They appear after the final result of the run that scheduled
                    // this refresh.
                    performVersionCheck(context)
                }
                
                Log.d(UPDATER_TAG, "Verificación completada, procesando resultado silenciosamente...")
                // Solo actualizar el cache interno, NO el estado de la UI
                when (result) {
                    is VersionCheckResult.UpdateAvailable -> {
                        Log.d(UPDATER_TAG, "=== BACKGROUND: ACTUALIZACIÓN ENCONTRADA ===")
                        Log.d(UPDATER_TAG, "Nueva versión: ${result.versionInfo.version}")
                        Log.d(UPDATER_TAG, "Guardando en cache (sin actualizar UI)...")
                        // Guardar silenciosamente en cache persistente para futuras verificaciones
                        saveVersionCache(context, result.versionInfo)
                        // cachedVersionInfo is written only by this refresh; the UI state is left
                        // unchanged.
                        cachedVersionInfo = result.versionInfo
                    }
                    is VersionCheckResult.UpToDate -> {
                        Log.d(UPDATER_TAG, "=== BACKGROUND: APP ACTUALIZADA ===")
                        Log.d(UPDATER_TAG, "Guardando estado en cache (sin actualizar UI)...")
                        // Guardar en cache persistente (sin info de actualización)
                        saveVersionCache(context, null)
                        cachedVersionInfo = null
                    }
                    is VersionCheckResult.Error -> {
                        Log.w(UPDATER_TAG, "=== BACKGROUND: ERROR EN VERIFICACIÓN ===")
                        Log.w(UPDATER_TAG, "Mensaje de error: ${result.message}")
                        // Storage is not touched on error, so the stored timestamp and info from
                        // the earlier check remain in effect.
                        Log.w(UPDATER_TAG, "No se actualiza cache debido al error")
                        // Solo loggear error, no actualizar cache ni estado
                    }
                }
            } catch (e: Exception) {
                Log.e(UPDATER_TAG, "=== ERROR EN VERIFICACIÓN BACKGROUND ===")
                Log.e(UPDATER_TAG, "Excepción: ${e.javaClass.simpleName}")
                Log.e(UPDATER_TAG, "Mensaje: ${e.message}")
                Log.e(UPDATER_TAG, "Stack trace:", e)
            } finally {
                Log.d(UPDATER_TAG, "Marcando verificación en background como completada")
                backgroundCheckInProgress = false
                Log.d(UPDATER_TAG, "=== FIN VERIFICACIÓN EN BACKGROUND ===")
            }
        }
    }
    
    /**
     * Builds a new Retrofit client on every call and fetches the remote AppVersionInfo. It returns
     * UpdateAvailable only when the remote version is strictly newer than the installed one. Any
     * Exception becomes an Error result rather than propagating to the caller.
     */
    private suspend fun performVersionCheck(context: Context): VersionCheckResult {
        return try {
            if (isDebugModeEnabled) addDebugLog(UpdateLogType.STEP, "Configurando cliente HTTP (Retrofit)")
            Log.d(UPDATER_TAG, "=== INICIO VERIFICACIÓN DE VERSIÓN ===")
            Log.d(UPDATER_TAG, "Configurando cliente Retrofit...")
            
            val baseUrl = "https://updates.example/apps-version/"
            if (isDebugModeEnabled) addDebugLog(UpdateLogType.INFO, "URL base", baseUrl)
            Log.d(UPDATER_TAG, "URL base configurada: $baseUrl")
            
            // The Gson converter decodes the response JSON into the AppVersionInfo type declared
            // by AppVersionService.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            
            if (isDebugModeEnabled) addDebugLog(UpdateLogType.SUCCESS, "Cliente Retrofit creado")
            Log.d(UPDATER_TAG, "Cliente Retrofit creado exitosamente")
            
            Log.d(UPDATER_TAG, "Creando servicio AppVersionService...")
            val service = retrofit.create(AppVersionService::class.java)
            
            if (isDebugModeEnabled) addDebugLog(UpdateLogType.STEP, "Realizando petición GET", "${baseUrl}app-samus.json")
            Log.d(UPDATER_TAG, "Servicio creado, realizando petición GET a: ${baseUrl}app-samus.json")
            
            val startTime = System.currentTimeMillis()
            // A non-2xx status from this suspend call arrives as an HttpException, and network
            // failures arrive as IOException subclasses. Both are handled in the catch below.
            val versionInfo = service.getAppVersionInfo()
            val requestTime = System.currentTimeMillis() - startTime
            
            if (isDebugModeEnabled) {
                addDebugLog(UpdateLogType.SUCCESS, "Respuesta recibida", "en ${requestTime}ms")
                addDebugLog(UpdateLogType.INFO, "Versión remota", versionInfo.version)
                addDebugLog(UpdateLogType.INFO, "URL descarga", versionInfo.urlDescarga)
                addDebugLog(UpdateLogType.INFO, "Actualización obligatoria", if (versionInfo.actualizacionObligatoria) "SÍ" else "NO")
            }
            
            Log.d(UPDATER_TAG, "=== RESPUESTA EXITOSA ===")
            Log.d(UPDATER_TAG, "Versión recibida: ${versionInfo.version}")
            Log.d(UPDATER_TAG, "URL de descarga: ${versionInfo.urlDescarga}")
            Log.d(UPDATER_TAG, "Actualización obligatoria: ${versionInfo.actualizacionObligatoria}")
            Log.d(UPDATER_TAG, "Mensaje: ${versionInfo.mensaje}")
            
            Log.d(UPDATER_TAG, "Obteniendo versión actual de la aplicación...")
            val currentVersion = VersionUtils.getVersionName(context)
            Log.d(UPDATER_TAG, "Versión actual obtenida: $currentVersion")
            
            if (isDebugModeEnabled) addDebugLog(UpdateLogType.STEP, "Comparando versiones", "$currentVersion vs ${versionInfo.version}")
            Log.d(UPDATER_TAG, "Comparando versiones: actual='$currentVersion' vs remota='${versionInfo.version}'")
            
            // The test is strictly less than. Example: "2.0.0" against "2.0" compares as 0, so the
            // result is UpToDate; only a newer remote version counts as an update.
            val updateAvailable = compareVersions(currentVersion, versionInfo.version) < 0
            
            if (isDebugModeEnabled) {
                if (updateAvailable) {
                    addDebugLog(UpdateLogType.SUCCESS, "Comparación: Actualización DISPONIBLE")
                } else {
                    addDebugLog(UpdateLogType.SUCCESS, "Comparación: Aplicación ACTUALIZADA")
                }
            }
            
            Log.d(UPDATER_TAG, "Resultado de comparación: actualización ${if(updateAvailable) "DISPONIBLE" else "NO NECESARIA"}")
            
            val checkResult = if (updateAvailable) {
                Log.d(UPDATER_TAG, "=== ACTUALIZACIÓN DISPONIBLE ===")
                VersionCheckResult.UpdateAvailable(versionInfo)
            } else {
                Log.d(UPDATER_TAG, "=== APLICACIÓN ACTUALIZADA ===")
                VersionCheckResult.UpToDate
            }
            Log.d(UPDATER_TAG, "=== FIN VERIFICACIÓN EXITOSA ===")
            checkResult
        } catch (e: Exception) {
            if (isDebugModeEnabled) {
                addDebugLog(UpdateLogType.ERROR, "Error en petición HTTP", "${e.javaClass.simpleName}: ${e.message}")
                // Only these three exception types get a second, more specific debug entry; every
                // other exception gets only the general entry above.
                when (e) {
                    is HttpException -> {
                        addDebugLog(UpdateLogType.ERROR, "HTTP ${e.code()}", e.message())
                    }
                    is UnknownHostException -> {
                        addDebugLog(UpdateLogType.ERROR, "Sin conexión", "Host no encontrado")
                    }
                    is SocketTimeoutException -> {
                        addDebugLog(UpdateLogType.ERROR, "Timeout", "Tiempo de espera agotado")
                    }
                }
            }
            
            Log.e(UPDATER_TAG, "=== ERROR EN VERIFICACIÓN DE VERSIÓN ===")
            Log.e(UPDATER_TAG, "Tipo de excepción: ${e.javaClass.simpleName}")
            Log.e(UPDATER_TAG, "Mensaje de error: ${e.message}")
            Log.e(UPDATER_TAG, "Stack trace completo:", e)
            
            // Logging específico para diferentes tipos de error
            when (e) {
                is HttpException -> {
                    Log.e(UPDATER_TAG, "ERROR HTTP detectado:")
                    Log.e(UPDATER_TAG, "- Código HTTP: ${e.code()}")
                    Log.e(UPDATER_TAG, "- Mensaje HTTP: ${e.message()}")
                    Log.e(UPDATER_TAG, "- URL solicitada: ${e.response()?.raw()?.request?.url}")
                    Log.e(UPDATER_TAG, "- Método HTTP: ${e.response()?.raw()?.request?.method}")
                    // string() consumes the error body's stream, so the body can be read only
                    // once.
                    val errorBody = e.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        Log.e(UPDATER_TAG, "- Cuerpo del error: $errorBody")
                    }
                }
                is UnknownHostException -> {
                    Log.e(UPDATER_TAG, "ERROR DE CONECTIVIDAD: Host no encontrado")
                    Log.e(UPDATER_TAG, "- Verificar conexión a internet")
                    Log.e(UPDATER_TAG, "- Verificar que el dominio updates.example sea accesible")
                }
                is SocketTimeoutException -> {
                    Log.e(UPDATER_TAG, "ERROR DE TIMEOUT: Tiempo de espera agotado")
                }
                is IOException -> {
                    // UnknownHostException and SocketTimeoutException are both subclasses of
                    // IOException, so they have to stay above this branch to get their own
                    // messages.
                    Log.e(UPDATER_TAG, "ERROR DE E/S: Problema de comunicación de red")
                }
                else -> {
                    Log.e(UPDATER_TAG, "ERROR DESCONOCIDO: ${e.javaClass.simpleName}")
                }
            }
            Log.e(UPDATER_TAG, "=== FIN ANÁLISIS DE ERROR ===")
            // The message gets a fixed prefix and ends up in VersionState.Error on the immediate
            // path.
            VersionCheckResult.Error("Error de conexión: ${e.message}")
        }
    }
    
    fun clearVersionState() {
        // Resets only the UI state; the stored cache and its timestamp are kept.
        _versionState.value = VersionState.Idle
    }
    
    fun setDebugMode(enabled: Boolean) {
        // The flag is read at each step of a running check, so switching it mid-check changes
        // which entries that check records. Existing logs are neither cleared nor hidden.
        isDebugModeEnabled = enabled
        Log.d(TAG, "Modo debug ${if (enabled) "habilitado" else "deshabilitado"}")
    }

    // Limpia todos los logs de debug y oculta/pone en estado inicial el panel
    fun clearDebugLogs() {
        // The clear and the reset use the same lock as addDebugLog, so an entry cannot land
        // between emptying the list and publishing the empty state.
        synchronized(tempDebugLogs) {
            tempDebugLogs.clear()
            _debugState.value = UpdateDebugState()
        }
    }
    
    private fun addDebugLog(type: UpdateLogType, message: String, details: String? = null) {
        // Nothing is stored while debug mode is off, so entries made before enabling it cannot be
        // recovered.
        if (!isDebugModeEnabled) return
        
        val logEntry = UpdateDebugLogEntry(
            type = type,
            message = message,
            details = details
        )
        
        synchronized(tempDebugLogs) {
            tempDebugLogs.add(logEntry)
            
            // Actualizar estado de debug
            _debugState.value = _debugState.value.copy(
                logs = tempDebugLogs.toList()
            )
        }
    }
    
    // Función para logout
    fun logout(context: Context, onSuccess: () -> Unit) {
        // If the preference logout throws, the error is only logged: the states stay as they are
        // and onSuccess is not called.
        viewModelScope.launch {
            try {
                Log.d(TAG, "Cerrando sesión...")
                
                withContext(Dispatchers.IO) {
                    val userPreferences = UserPreferences(context)
                    userPreferences.logout()
                }
                
                Log.d(TAG, "Sesión cerrada exitosamente")
                
                // Limpiar estados
                _userState.value = UserState.Loading
                // Only the in-memory version state is reset; the stored version cache in
                // SharedPreferences is left in place.
                _versionState.value = VersionState.Idle
                
                // Notificar éxito
                onSuccess()
                
            } catch (e: Exception) {
                Log.e(TAG, "Error cerrando sesión", e)
            }
        }
    }
}

/**
 * UI state for the user section. Success carries the four values read from UserPreferences.
 */
sealed class UserState {
    object Loading : UserState()
    data class Success(val userData: UserData) : UserState()
    data class Error(val message: String) : UserState()
}

data class UserData(
    val userName: String,
    val entityName: String,
    val roleName: String,
    val userCode: String
)

/**
 * UI state for the update check. Error carries a message ready for display, and UpdateAvailable
 * carries the fetched or stored info.
 */
sealed class VersionState {
    object Idle : VersionState()
    object Checking : VersionState()
    object UpToDate : VersionState()
    data class UpdateAvailable(val versionInfo: AppVersionInfo) : VersionState()
    data class Error(val message: String) : VersionState()
}

/**
 * Internal outcome of performVersionCheck. The immediate path maps it onto VersionState; the
 * background path only writes it to storage.
 */
sealed class VersionCheckResult {
    data class UpdateAvailable(val versionInfo: AppVersionInfo) : VersionCheckResult()
    object UpToDate : VersionCheckResult()
    data class Error(val message: String) : VersionCheckResult()
}

/**
 * Compara dos versiones por partes numéricas ("3.4" < "3.10"); las partes que faltan cuentan como 0.
 * Devuelve un número negativo si a es anterior a b, 0 si son iguales y positivo si a es posterior.
 */
fun compareVersions(a: String, b: String): Int {
    // Each part keeps only its leading digits. Example: "10-beta" gives 10, while "rc1", an empty
    // part or a value too large for Int gives 0.
    val partesA = a.trim().split(".").map { parte -> parte.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
    val partesB = b.trim().split(".").map { parte -> parte.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
    // The loop runs to the longer list, and a missing part counts as 0. Example: "1.2" against
    // "1.2.1" gives [1,2] against [1,2,1]; at index 2, 0 compared with 1 returns a negative value.
    // Only the sign of the result carries meaning.
    for (i in 0 until maxOf(partesA.size, partesB.size)) {
        val diferencia = partesA.getOrElse(i) { 0 }.compareTo(partesB.getOrElse(i) { 0 })
        if (diferencia != 0) return diferencia
    }
    // Every part was equal. Example: "1.0" against "1.0.0" returns 0.
    return 0
}
