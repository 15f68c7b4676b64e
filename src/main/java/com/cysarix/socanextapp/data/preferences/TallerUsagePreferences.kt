package com.cysarix.socanextapp.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-taller usage counters, each stored as an Int under "taller_usage_<id>" (e.g. id 42 gives
 * "taller_usage_42"). A missing key counts as 0.
 */
class TallerUsagePreferences(context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Flujo para notificar cambios en el uso de talleres
    private val _usageUpdated = MutableStateFlow(System.currentTimeMillis())
    /**
     * The timestamp is only a change signal. StateFlow skips a value equal to the current one, so
     * two writes in the same millisecond emit once.
     */
    val usageUpdated: Flow<Long> = _usageUpdated.asStateFlow()

    companion object {
        private const val PREFS_NAME = "taller_usage_prefs"
        private const val KEY_TALLER_USAGE_PREFIX = "taller_usage_"
        private const val DEBUG_TAG = "TallerUsagePreferences"
    }

    /**
     * Incrementa el contador de uso de un taller
     * @param tallerId ID del taller que fue usado
     */
    fun incrementarUsoTaller(tallerId: Int) {
        val key = KEY_TALLER_USAGE_PREFIX + tallerId.toString()
        val usoActual = sharedPreferences.getInt(key, 0)
        val nuevoUso = usoActual + 1

        // apply() updates the in-memory value at once and writes to disk in the background, so the
        // next getInt already returns nuevoUso.
        sharedPreferences.edit()
            .putInt(key, nuevoUso)
            .apply()

        Log.d(DEBUG_TAG, "Taller $tallerId: uso incrementado de $usoActual a $nuevoUso")

        // Notificar cambio en el uso
        _usageUpdated.value = System.currentTimeMillis()
    }

    /**
     * Obtiene el contador de uso de un taller específico
     * @param tallerId ID del taller a consultar
     * @return Número de veces que ha sido usado
     */
    fun obtenerUsoTaller(tallerId: Int): Int {
        val key = KEY_TALLER_USAGE_PREFIX + tallerId.toString()
        return sharedPreferences.getInt(key, 0)
    }

    /**
     * Obtiene todos los usos de talleres registrados
     * @return Map<TallerId, CantidadUsos>
     */
    fun obtenerTodosLosUsos(): Map<Int, Int> {
        val usos = mutableMapOf<Int, Int>()
        // Keys without the prefix, non-Int values and suffixes that aren't integers are skipped.
        // For example, "taller_usage_abc" is only logged.
        val todasLasClaves = sharedPreferences.all

        for ((clave, valor) in todasLasClaves) {
            if (clave.startsWith(KEY_TALLER_USAGE_PREFIX) && valor is Int) {
                try {
                    val tallerId = clave.removePrefix(KEY_TALLER_USAGE_PREFIX).toInt()
                    usos[tallerId] = valor
                } catch (e: NumberFormatException) {
                    Log.w(DEBUG_TAG, "Clave de uso inválida: $clave")
                }
            }
        }

        Log.d(DEBUG_TAG, "Usos de talleres cargados: $usos")
        return usos
    }

    /**
     * Resetea el contador de uso de un taller específico
     * @param tallerId ID del taller a resetear
     */
    fun resetearUsoTaller(tallerId: Int) {
        val key = KEY_TALLER_USAGE_PREFIX + tallerId.toString()
        sharedPreferences.edit()
            .remove(key)
            .apply()

        Log.d(DEBUG_TAG, "Uso del taller $tallerId reseteado")

        // Notificar cambio en el uso
        _usageUpdated.value = System.currentTimeMillis()
    }

    /**
     * Resetea todos los contadores de uso de talleres
     */
    fun resetearTodosLosUsos() {
        val editor = sharedPreferences.edit()
        // Keys are read once, and all removals go through one editor, so they are committed
        // together by a single apply().
        val todasLasClaves = sharedPreferences.all.keys

        for (clave in todasLasClaves) {
            if (clave.startsWith(KEY_TALLER_USAGE_PREFIX)) {
                editor.remove(clave)
            }
        }

        editor.apply()
        Log.d(DEBUG_TAG, "Todos los usos de talleres reseteados")

        // Notificar cambio en el uso
        _usageUpdated.value = System.currentTimeMillis()
    }

    /**
     * Obtiene los talleres más usados, ordenados por frecuencia de uso
     * @param limite Máximo número de talleres a retornar (opcional)
     * @return Lista de pares <TallerId, CantidadUsos> ordenada por uso descendente
     */
    fun obtenerTalleresMasUsados(limite: Int = 10): List<Pair<Int, Int>> {
        val usos = obtenerTodosLosUsos()
        // Ties keep map order because the sort is stable. A negative limite makes take() throw,
        // and 0 returns an empty list.
        return usos.toList()
            .sortedByDescending { it.second }
            .take(limite)
    }

    /**
     * Verifica si un taller ha sido usado al menos una vez
     * @param tallerId ID del taller a verificar
     * @return true si ha sido usado al menos una vez
     */
    fun tallerHaSidoUsado(tallerId: Int): Boolean {
        return obtenerUsoTaller(tallerId) > 0
    }
}
