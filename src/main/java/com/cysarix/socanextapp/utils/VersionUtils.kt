/*
 * Works out the app's version name by trying several sources in a fixed order, and reads the
 * numeric version code. getVersionName returns the override field, or a two-part
 * BuildConfig.VERSION_NAME, as soon as either passes its check. Otherwise it queries
 * PackageManager and BuildConfig by reflection, then takes the first usable result, with "0.0.0"
 * as the last resort. Each step logs to Logcat and, when a debugLogger is passed, also sends it a
 * level tag and a message. getVersionCode reads the code from PackageManager on its own.
 */
package com.cysarix.socanextapp.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.cysarix.socanextapp.BuildConfig

object VersionUtils {
    
    private const val TAG = "VersionUtils"
    /**
     * Returned when no source yields a usable name. It also replaces a null from PackageInfo or
     * from the reflected field, so those steps report "0.0.0" as a valid result instead of
     * failing.
     */
    private const val FALLBACK_VERSION = "0.0.0"
    
    /**
     * Returns the first accepted value and never throws, because every lookup sits in its own try
     * and a failure only moves on to the next source. debugLogger receives a level such as "STEP",
     * "INFO", "SUCCESS", "WARNING" or "ERROR" plus a message.
     */
    fun getVersionName(context: Context, debugLogger: ((String, String) -> Unit)? = null): String {
        Log.d(TAG, "=== OBTENIENDO VERSION DE LA APP ===")
        debugLogger?.invoke("STEP", "Detectando versión de la aplicación")
        
        // Método 1: Intentar usar el override de versión si está disponible
        try {
            // Reads a static field by name with a null receiver. If BuildConfig has no such field,
            // the exception is caught below and the method continues.
            val overrideVersion = Class.forName("com.cysarix.socanextapp.BuildConfig")
                .getField("VERSION_NAME_OVERRIDE")
                .get(null) as? String
            
            // A literal "null" string counts as missing, the same as null or empty.
            if (!overrideVersion.isNullOrEmpty() && overrideVersion != "null") {
                Log.d(TAG, "Método 1A - VERSION_NAME_OVERRIDE: '$overrideVersion'")
                debugLogger?.invoke("SUCCESS", "✓ VERSION_NAME_OVERRIDE: '$overrideVersion'")
                return overrideVersion
            }
        } catch (e: Exception) {
            Log.d(TAG, "VERSION_NAME_OVERRIDE no disponible, continuando...")
        }
        
        // Método 1B: Usar BuildConfig.VERSION_NAME (en lugar de PackageInfo)
        try {
            val buildConfigVersion = BuildConfig.VERSION_NAME
            Log.d(TAG, "Método 1B - BuildConfig.VERSION_NAME: '$buildConfigVersion'")
            debugLogger?.invoke("INFO", "BuildConfig.VERSION_NAME detectado: '$buildConfigVersion'")
            
            // Only an exact two-part number passes. For example, "1.4" is returned here, while
            // "1.4.2" or "1.4-beta" fails the regex and falls through to PackageInfo.
            if (buildConfigVersion.isNotEmpty() && buildConfigVersion != "null" && 
                buildConfigVersion.matches(Regex("\\d+\\.\\d+"))) {
                Log.d(TAG, "✓ BuildConfig válido, usando versión: $buildConfigVersion")
                debugLogger?.invoke("SUCCESS", "✓ Usando BuildConfig: $buildConfigVersion")
                return buildConfigVersion
            } else {
                debugLogger?.invoke("WARNING", "BuildConfig truncado o inválido: '$buildConfigVersion'")
            }
        } catch (e: Exception) {
            Log.e(TAG, "✗ Error leyendo BuildConfig.VERSION_NAME", e)
            debugLogger?.invoke("ERROR", "Error leyendo BuildConfig: ${e.message}")
        }
        
        debugLogger?.invoke("STEP", "Fallback: Intentando PackageInfo")
        
        // Método 2: PackageInfo como respaldo
        var packageInfoVersion: String? = null
        try {
            Log.d(TAG, "Método 2 - Intentando desde PackageInfo")
            Log.d(TAG, "Package name: ${context.packageName}")
            Log.d(TAG, "Android version: ${android.os.Build.VERSION.SDK_INT}")
            debugLogger?.invoke("INFO", "Package: ${context.packageName}, API: ${android.os.Build.VERSION.SDK_INT}")
            
            // API 33 and later use the PackageInfoFlags overload; older versions use the int-flag
            // call.
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                Log.d(TAG, "Usando PackageInfoFlags (API 33+)")
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                Log.d(TAG, "Usando getPackageInfo legacy (API < 33)")
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            
            // A null versionName becomes "0.0.0", which passes the check below, so the PackageInfo
            // result then wins over reflection.
            packageInfoVersion = packageInfo.versionName ?: FALLBACK_VERSION
            Log.d(TAG, "PackageInfo.versionName: '$packageInfoVersion'")
            
            // Log adicional del versionCode
            val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            // The version code is only logged here and does not affect the returned name.
            Log.d(TAG, "PackageInfo.versionCode: $versionCode")
            debugLogger?.invoke("INFO", "PackageInfo.versionName: '$packageInfoVersion'")
            
            if (packageInfoVersion.isNotEmpty() && packageInfoVersion != "null") {
                Log.d(TAG, "✓ PackageInfo válido: $packageInfoVersion")
                debugLogger?.invoke("SUCCESS", "✓ PackageInfo válido: $packageInfoVersion")
            } else {
                Log.w(TAG, "✗ PackageInfo devolvió versión vacía o nula")
                debugLogger?.invoke("WARNING", "PackageInfo devolvió valor vacío")
                packageInfoVersion = null
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "✗ Error obteniendo versión desde PackageInfo", e)
            debugLogger?.invoke("ERROR", "Error PackageInfo: ${e.message}")
            packageInfoVersion = null
        }
        
        // Método 3: Reflexión directa sobre BuildConfig como último recurso
        debugLogger?.invoke("STEP", "Último recurso: Reflexión BuildConfig")
        // This lookup runs even when PackageInfo already succeeded. Its value is used only if
        // packageInfoVersion is null.
        var reflectionVersion: String? = null
        try {
            Log.d(TAG, "Método 3 - Intentando reflexión sobre BuildConfig")
            val buildConfigClass = Class.forName("com.cysarix.socanextapp.BuildConfig")
            val versionField = buildConfigClass.getField("VERSION_NAME")
            // A null or non-String field value becomes "0.0.0".
            reflectionVersion = versionField.get(null) as? String ?: FALLBACK_VERSION
            Log.d(TAG, "Reflexión BuildConfig.VERSION_NAME: '$reflectionVersion'")
            debugLogger?.invoke("INFO", "Reflexión BuildConfig: '$reflectionVersion'")
            
            // Verificar que la versión no esté vacía
            if (reflectionVersion.isNotEmpty() && reflectionVersion != "null") {
                Log.d(TAG, "✓ Reflexión BuildConfig válida: $reflectionVersion")
                debugLogger?.invoke("SUCCESS", "✓ Reflexión válida: $reflectionVersion")
            } else {
                Log.w(TAG, "✗ Reflexión devolvió versión vacía o nula")
                debugLogger?.invoke("WARNING", "Reflexión devolvió valor vacío")
                reflectionVersion = null
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "✗ Error usando reflexión sobre BuildConfig", e)
            debugLogger?.invoke("ERROR", "Error reflexión: ${e.message}")
            reflectionVersion = null
        }
        
        // Decidir qué versión usar (prioridad: PackageInfo > reflexión > fallback)
        val finalVersion = when {
            packageInfoVersion != null -> packageInfoVersion
            reflectionVersion != null -> reflectionVersion
            else -> FALLBACK_VERSION
        }
        
        Log.d(TAG, "=== VERSION FINAL SELECCIONADA: '$finalVersion' ===")
        debugLogger?.invoke("SUCCESS", "Versión final: '$finalVersion'")
        
        // Validar que la versión tenga un formato válido
        if (finalVersion.matches(Regex("\\d+\\.\\d+(\\.\\d+)?"))) {
            Log.d(TAG, "✓ Versión tiene formato válido")
            debugLogger?.invoke("SUCCESS", "✓ Formato de versión válido")
        } else {
            Log.w(TAG, "⚠ ADVERTENCIA: Versión no tiene formato estándar: '$finalVersion'")
            debugLogger?.invoke("WARNING", "⚠ Formato inválido: '$finalVersion'")
        }
        
        return finalVersion
    }
    
    /**
     * Reads the version code from PackageManager, using longVersionCode on API 28 and later and
     * the int field widened to Long before that. Any exception is logged and yields 0.
     */
    fun getVersionCode(context: Context): Long {
        return try {
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error obteniendo versionCode", e)
            0L
        }
    }
}
