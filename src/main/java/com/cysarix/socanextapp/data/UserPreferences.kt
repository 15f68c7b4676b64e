/*
 * Keeps the signed-in user's session in a Preferences DataStore and exposes each stored value as a
 * Flow that re-emits whenever the store changes. saveLoginData writes all eight fields from a
 * LoginResponse, and logout wipes them. A missing key reads as an empty string or 0, so before
 * login or after logout every Flow emits those defaults. Role flags are derived from roleId
 * through UserRoles, so they update when roleId does.
 */
package com.cysarix.socanextapp.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cysarix.socanextapp.utils.UserRoles
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's DataStore for the session. */
val Context.dataStore by preferencesDataStore(name = "user_preferences")

class UserPreferences(private val context: Context) {

    companion object {
        private val TOKEN_KEY = stringPreferencesKey("token")
        private val USER_ID_KEY = intPreferencesKey("user_id")
        private val USER_NAME_KEY = stringPreferencesKey("user_name")
        private val ENTITY_ID_KEY = intPreferencesKey("entity_id")
        private val ENTITY_NAME_KEY = stringPreferencesKey("entity_name")
        private val ROLE_ID_KEY = intPreferencesKey("role_id")
        private val ROLE_NAME_KEY = stringPreferencesKey("role_name")
        private val USER_CODE_KEY = stringPreferencesKey("user_code")


    }

    val token: Flow<String> = context.dataStore.data.map { it[TOKEN_KEY] ?: "" }
    val userId: Flow<Int> = context.dataStore.data.map { it[USER_ID_KEY] ?: 0 }
    val userName: Flow<String> = context.dataStore.data.map { it[USER_NAME_KEY] ?: "" }
    val entityId: Flow<Int> = context.dataStore.data.map { it[ENTITY_ID_KEY] ?: 0 }
    val entityName: Flow<String> = context.dataStore.data.map { it[ENTITY_NAME_KEY] ?: "" }
    val roleId: Flow<Int> = context.dataStore.data.map { it[ROLE_ID_KEY] ?: 0 }
    val roleName: Flow<String> = context.dataStore.data.map { it[ROLE_NAME_KEY] ?: "" }
    val userCode: Flow<String> = context.dataStore.data.map { it[USER_CODE_KEY] ?: "" }


    // This reads the raw key instead of the token Flow, so both an absent key and an empty string
    // count as logged out.
    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { !it[TOKEN_KEY].isNullOrEmpty() }

    suspend fun saveLoginData(loginResponse: LoginResponse) {
        // All fields are written in a single edit transaction, so collectors never see a token
        // paired with an earlier user's id or role.
        context.dataStore.edit { preferences ->
            preferences[TOKEN_KEY] = loginResponse.token
            preferences[USER_ID_KEY] = loginResponse.id
            preferences[USER_NAME_KEY] = loginResponse.nombre
            preferences[ENTITY_ID_KEY] = loginResponse.idEnt
            preferences[ENTITY_NAME_KEY] = loginResponse.entidad
            preferences[ROLE_ID_KEY] = loginResponse.idRol
            preferences[ROLE_NAME_KEY] = loginResponse.nomRol
            preferences[USER_CODE_KEY] = loginResponse.codigo
        }
    }

    suspend fun logout() {
        // clear() removes every key in this DataStore, including any written outside
        // saveLoginData.
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    // Roles y permisos
    val isEvaluador: Flow<Boolean> = roleId.map { UserRoles.isEvaluador(it) }

    // Like the other role flags, this is computed from roleId, so after logout it is computed from
    // 0.
    val isDirectorCoordinador: Flow<Boolean> = roleId.map { UserRoles.isDirectorCoordinador(it) }

    val puedeGestionarCoordenadas: Flow<Boolean> = roleId.map { UserRoles.puedeGestionarCoordenadas(it) }

    val puedeRegistrarCoordenadas: Flow<Boolean> = roleId.map { UserRoles.puedeRegistrarCoordenadas(it) }

    val puedeValidarUbicacion: Flow<Boolean> = roleId.map { UserRoles.puedeValidarUbicacion(it) }
}
