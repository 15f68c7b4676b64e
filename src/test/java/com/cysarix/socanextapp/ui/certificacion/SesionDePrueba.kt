package com.cysarix.socanextapp.ui.certificacion

import androidx.test.core.app.ApplicationProvider
import com.cysarix.socanextapp.TestBackend
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.network.ApiClient
import kotlinx.coroutines.runBlocking

/** Inicia el backend de prueba y guarda en UserPreferences el login real del Director sembrado. */
internal fun iniciarSesionDirector() = runBlocking {
    TestBackend.start()
    val login = ApiClient.apiService.login(LoginRequest("3", "director", "Director#2024")).body()!!
    UserPreferences(ApplicationProvider.getApplicationContext()).saveLoginData(login)
}
