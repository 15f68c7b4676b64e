/*
 * Keeps the ChipType list as one Gson JSON string in a Preferences DataStore and exposes it as the
 * chipTypes flow. A missing key reads as an empty list, and so does a read I/O error or JSON that
 * fails to parse. saveChipTypes overwrites the whole stored list.
 */
package com.cysarix.socanextapp.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cysarix.socanextapp.data.models.ChipType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class ChipTypePreferences(private val context: Context){

    companion object {
        private const val TAG ="com.cysarix.socanextapp-iButton"
        /**
         * Declaring the delegate in the companion gives one DataStore for this file name, shared
         * by every instance of the class.
         */
        private val Context.dataStore by preferencesDataStore(name = "chip_types")
        private val CHIP_TYPES_KEY = stringPreferencesKey("chip_types")
    }

    private val gson = Gson()

    // Obtener tipos de chips desde almacenamiento local
    val chipTypes: Flow<List<ChipType>> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                Log.e(TAG, "Error al leer los tipos de chips", exception)
                // An I/O failure becomes empty preferences, so the flow still emits an empty list;
                // any other error reaches the collector.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val json = preferences[CHIP_TYPES_KEY] ?: "[]"
            try {
                // The TypeToken keeps the generic List<ChipType> type, so Gson builds ChipType
                // objects and not maps.
                val type = object : TypeToken<List<ChipType>>() {}.type
                gson.fromJson<List<ChipType>>(json, type)
            } catch (e: Exception) {
                Log.e(TAG, "Error al deserializar los tipos de chips", e)
                emptyList()
            }
        }

    // Guardar tipos de chips en almacenamiento local
    suspend fun saveChipTypes(chipTypes: List<ChipType>) {
        try {
            val json = gson.toJson(chipTypes)
            context.dataStore.edit { preferences ->
                preferences[CHIP_TYPES_KEY] = json
            }
            Log.d(TAG, "Tipos de chips guardados localmente: ${chipTypes.size}")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; other failures are only
            // logged, and the old value stays.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Error al guardar los tipos de chips", e)
        }
    }
}
