package com.cysarix.socanextapp.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.LoginRequest
import com.cysarix.socanextapp.data.LoginResponse
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.network.ApiClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Toques sobre el título que muestran los accesos de desarrollo (Clásica, iButton, Perfil). */
private const val TOQUES_EASTER_EGG = 5

/**
 * Inicio de sesión con entidad, usuario y contraseña. Un inicio correcto guarda la sesión y llama
 * a onLoginSuccess; uno fallido o con campos vacíos muestra el error y se queda aquí.
 */
@Composable
fun LoginScreen(
    onOpenClassicUi: () -> Unit,
    onOpenModernUi: () -> Unit,
    onOpenProfile: () -> Unit,
    onLoginSuccess: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var uiState by remember { mutableStateOf(LoginUiState()) }
    var toquesTitulo by remember { mutableStateOf(0) }

    fun iniciarSesion() {
        if (uiState.entityId.isBlank() || uiState.username.isBlank() || uiState.password.isBlank()) {
            uiState = uiState.copy(errorMessage = "Ingrese la entidad, el usuario y la contraseña")
            return
        }
        uiState = uiState.copy(isLoading = true, errorMessage = null)
        // En el hilo principal: la navegación de onLoginSuccess lo exige.
        scope.launch(Dispatchers.Main) {
            uiState = try {
                val response = ApiClient.apiService.login(
                    LoginRequest(uiState.entityId.trim(), uiState.username.trim(), uiState.password)
                )
                val body = response.body()
                if (response.isSuccessful && body != null && body.token.isNotEmpty()) {
                    UserPreferences(context).saveLoginData(body)
                    uiState.copy(isLoading = false, isLoggedIn = true)
                } else {
                    val error = body?.error ?: response.errorBody()?.string()
                        ?.let { runCatching { Gson().fromJson(it, LoginResponse::class.java)?.error }.getOrNull() }
                    uiState.copy(isLoading = false, errorMessage = error?.takeIf { it.isNotBlank() } ?: "Usuario o contraseña incorrectos")
                }
            } catch (e: Exception) {
                uiState.copy(isLoading = false, errorMessage = "Error de conexión: ${e.message}")
            }
            if (uiState.isLoggedIn) onLoginSuccess()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            modifier = Modifier.size(72.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = "Iniciar Sesión",
            style = MaterialTheme.typography.headlineMedium,
            modifier = Modifier.clickable {
                toquesTitulo++
                if (toquesTitulo >= TOQUES_EASTER_EGG) uiState = uiState.copy(easterEggActivated = true)
            }
        )
        OutlinedTextField(
            value = uiState.entityId,
            onValueChange = { uiState = uiState.copy(entityId = it, errorMessage = null) },
            label = { Text("Entidad") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.username,
            onValueChange = { uiState = uiState.copy(username = it, errorMessage = null) },
            label = { Text("Usuario") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = uiState.password,
            onValueChange = { uiState = uiState.copy(password = it, errorMessage = null) },
            label = { Text("Contraseña") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        uiState.errorMessage?.let { error ->
            Text(text = error, color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = { iniciarSesion() },
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Ingresar")
            }
        }
        if (uiState.easterEggActivated) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onOpenClassicUi) { Text("Clásica") }
                TextButton(onClick = onOpenModernUi) { Text("iButton") }
                TextButton(onClick = onOpenProfile) { Text("Perfil") }
            }
        }
    }
}
