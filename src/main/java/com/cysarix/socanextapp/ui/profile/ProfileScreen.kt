/*
 * Builds the profile screen: user details, a menu of destinations, app update checking and a
 * debug-detail toggle. The view model exposes three state flows (user, version, debug), which this
 * screen collects as Compose state. On first composition the screen loads the user and, one second
 * later, requests a version check. Each new version state then drives toasts, an immediate
 * navigation for mandatory updates, or a locally remembered optional-update button. The click
 * handlers and content pieces live in top-level functions below, which take the view model,
 * context or nav controller explicitly, and setters for local state are passed in as lambdas.
 */
package com.cysarix.socanextapp.ui.profile

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.AppRegistration
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.IdRomTestActivity
import com.cysarix.socanextapp.data.models.AppVersionInfo
import com.cysarix.socanextapp.navigation.AppScreen
import com.cysarix.socanextapp.ui.components.UpdateDebugDialog
import com.cysarix.socanextapp.utils.PerformanceMonitor
import com.cysarix.socanextapp.utils.VersionUtils
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    navController: NavHostController,
    viewModel: ProfileViewModel = viewModel()
) {
    // One context serves several uses: showing toasts, passing to the view model's load and check
    // calls, and starting the iButton test activity.
    val context = LocalContext.current
    // Each of these three collections recomposes the screen whenever its flow emits a new value,
    // so every branch below always reads the latest state.
    val userState by viewModel.userState.collectAsState()
    val versionState by viewModel.versionState.collectAsState()
    val debugState by viewModel.debugState.collectAsState()

    // Estado de actualización opcional
    var optionalUpdateAvailable by remember { mutableStateOf(false) }
    // The optional update is kept only in remembered state, not in the view model, so it lasts
    // only while this composable stays in composition. The flag and the info are always set and
    // cleared together in the version effect.
    var updateVersionInfo by remember { mutableStateOf<AppVersionInfo?>(null) }
    
    // Estados para el diálogo de debug
    var showDebugDialog by remember { mutableStateOf(false) }
    // This local flag mirrors what was last sent to model.setDebugMode. It is only changed through
    // profileDebugSwitchChange, which updates the view model first, so the two stay in step.
    var debugModeEnabled by remember { mutableStateOf(false) }

    // Manejar el estado de actualizaciones
    LaunchedEffect(versionState) {
        when (val currentState = versionState) {
            is VersionState.UpdateAvailable -> {
                val versionInfo = currentState.versionInfo
                // A mandatory update navigates straight away, with no toast. It leaves the
                // optional-update flags untouched, so any earlier optional button stays as it was.
                if (versionInfo.actualizacionObligatoria) {
                    Log.d("ProfileScreen", "Actualización obligatoria detectada, navegando")
                    navigateToUpdateScreen(navController, versionInfo)
                } else {
                    Log.d("ProfileScreen", "Actualización opcional disponible")
                    // The flag and the info are both required by the button's guard further down,
                    // so both must be set here.
                    optionalUpdateAvailable = true
                    updateVersionInfo = versionInfo
                    // Mostrar notificación de actualización opcional disponible
                    Toast.makeText(context, "Nueva versión ${versionInfo.version} disponible", Toast.LENGTH_LONG).show()
                }
            }
            is VersionState.UpToDate -> {
                // Clearing both values hides the optional update button as soon as the server
                // reports the app is current.
                optionalUpdateAvailable = false
                updateVersionInfo = null
                // Mostrar mensaje de felicitaciones
                Toast.makeText(context, "¡Felicidades, tienes la versión más reciente!", Toast.LENGTH_LONG).show()
            }
            is VersionState.Error -> {
                // An error only shows a toast. The optional flags are not reset, so an optional
                // update found by an earlier check stays offered.
                Toast.makeText(context, "Error al verificar actualizaciones: ${currentState.message}", Toast.LENGTH_LONG).show()
            }
            else -> { /* No hacer nada para otros estados */ }
        }
    }

    // Cargar datos optimizado
    LaunchedEffect(Unit) {
        // Keyed on Unit, this effect runs once per entry into composition, not on every
        // recomposition.
        val monitor = PerformanceMonitor.getInstance()
        
        // Cargar los datos del usuario de manera optimizada
        Log.d("ProfileScreen", "Iniciando carga optimizada de datos")
        monitor.startOperation("profile_user_data_load")
        // This starts a named timing operation and then asks the view model to load the user. The
        // result arrives later through userState.
        viewModel.loadUserData(context)
        
        // Esperar antes de verificar versiones
        delay(1000)
        
        // Verificar versiones de forma async y sin bloquear
        Log.d("ProfileScreen", "Iniciando verificación diferida de versiones")
        // This point is reached only after the one-second delay. If the screen leaves composition
        // during that delay, the coroutine is cancelled and this automatic check never starts.
        monitor.startOperation("profile_version_check")
        // The automatic check passes false, while the manual button passes true. Any difference
        // between the two is decided inside the view model.
        viewModel.checkVersionAsync(context, false)
    }

    // The top bar has no title; it only holds the logout action.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    profileTopBarActions(
                        model = viewModel,
                        context = context,
                        navController = navController
                    )
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Imagen de perfil (placeholder)
            Surface(
                modifier = Modifier
                    .size(120.dp)
                    .padding(8.dp),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.primary
            ) {
                // The avatar shows the user's initial once userState is Success, and a generic
                // icon before that.
                profileAvatar(userState)
            }

            // Información del usuario
            when (val currentUserState = userState) {
                is UserState.Loading -> {
                    CircularProgressIndicator(modifier = Modifier.padding(32.dp))
                }

                is UserState.Success -> {
                    // versionState is passed through so that the check's progress or error line
                    // appears directly under the user details.
                    UserInfoSection(currentUserState.userData, versionState)
                }

                is UserState.Error -> {
                    // A load failure replaces the user details with the message. The menu and
                    // update controls below still render.
                    Text(
                        text = "Error: ${currentUserState.message}",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                }

                else -> {}
            }

            // Menú de iconos
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                // The three cards are the same fixed size (110 dp) and are centered with 8 dp
                // gaps. The first two navigate inside the graph; the third starts a separate
                // activity.
                MenuIconCard(
                    title = "Consultas",
                    icon = Icons.Default.Search,
                    onClick = { profileConsultasClick(navController) }
                )

                MenuIconCard(
                    title = "Certificación",
                    icon = Icons.Default.Verified,
                    onClick = { profileCertificationClick(navController) }
                )

                MenuIconCardSmall(
                    title = "Probar iButton",
                    icon = Icons.Default.Usb,
                    onClick = { profileIButtonClick(context) }
                )
            }

            // Botón de actualización opcional
            if (optionalUpdateAvailable && updateVersionInfo != null) {
                // The delegated state cannot be smart-cast, so the click and content helpers take
                // the nullable value and handle null themselves.
                Button(
                    onClick = { profileUpdateButtonClick(updateVersionInfo, navController) },
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .padding(vertical = 16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    profileUpdateButtonContent(updateVersionInfo)
                }
            }

            // Botón para verificar actualizaciones manualmente con toggle de debug
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button is disabled while a check is in progress, so repeated taps cannot
                // start overlapping checks.
                Button(
                    onClick = {
                        profileCheckButtonClick(
                            model = viewModel,
                            context = context,
                            debugModeEnabled = debugModeEnabled,
                            onShowDebugDialog = { showDebugDialog = true }
                        )
                    },
                    modifier = Modifier.weight(1f),
                    enabled = versionState !is VersionState.Checking
                ) {
                    profileCheckButtonContent(versionState)
                }

                // Toggle para modo debug
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { 
                        // Tapping the label row inverts the current value and goes through the
                        // same path as the switch, so the view model is updated either way.
                        profileDebugToggleClick(viewModel, debugModeEnabled) { debugModeEnabled = it }
                    }
                ) {
                    Text(
                        text = "Ver Detalles",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The 0.7 scale only shrinks how the switch is drawn; it does not change its
                    // behaviour.
                    Switch(
                        checked = debugModeEnabled,
                        onCheckedChange = { 
                            profileDebugSwitchChange(viewModel, debugModeEnabled, it) { debugModeEnabled = it }
                        },
                        modifier = Modifier.scale(0.7f)
                    )
                }
            }

            // Footer con versión de la app
            AppFooter(versionState)
        }
    }

    // Mostrar diálogo de debug si está habilitado
    if (showDebugDialog && debugModeEnabled) {
        // showDebugDialog is reset only by onDismiss, so the dialog is visible exactly while both
        // flags are true. Turning debug mode off hides it without clearing showDebugDialog.
        UpdateDebugDialog(
            debugState = debugState,
            onDismiss = { showDebugDialog = false }
        )
    }
}

/**
 * This footer shows the installed version name and adds a line only when the last check reported
 * UpToDate.
 */
@Composable
fun AppFooter(versionState: VersionState) {
    val context = LocalContext.current
    // remember has no keys, so the version name is read from the context once and reused on every
    // recomposition.
    val displayVersion = remember { VersionUtils.getVersionName(context) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Badge moderno para versión con gradiente
        Box(
            modifier = Modifier
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                            MaterialTheme.colorScheme.primaryContainer,
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                        )
                    ),
                    shape = RoundedCornerShape(16.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.AppRegistration,
                    contentDescription = "Versión de la app",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )

                Spacer(modifier = Modifier.width(10.dp))

                Text(
                    text = "Versión $displayVersion",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Mensaje adicional basado en el estado
        when (versionState) {
            is VersionState.UpToDate -> {
                Text(
                    text = "Aplicación actualizada",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            else -> {
                // No mostrar nada adicional
            }
        }
    }
}

/**
 * This section lays out name, entity and role, and user code, followed by a status line that
 * appears only while a check is running or after a check fails.
 */
@Composable
fun UserInfoSection(userData: UserData, versionState: VersionState) {
    Column(
        modifier = Modifier.padding(top = 16.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Nombre del usuario
        Text(
            text = userData.userName,
            style = MaterialTheme.typography.headlineMedium
        )

        // Entidad y rol
        Row(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = userData.entityName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(" • ")
            Text(
                text = userData.roleName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Usuario
        Text(
            text = userData.userCode,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.secondary,
            modifier = Modifier.padding(top = 2.dp),
            textAlign = TextAlign.Center
        )

        // Estado de verificación
        when (versionState) {
            is VersionState.Checking -> {
                // The spinner and text appear while the check is Checking and disappear when it
                // reaches any other state.
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Verificando actualizaciones...",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }

            is VersionState.Error -> {
                Text(
                    text = "Error al verificar actualizaciones",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            else -> {
                // No mostrar indicadores adicionales para otros estados
            }
        }
    }
}

/**
 * This card sizes the whole card as a fixed 110 dp square with the entire card clickable. The icon
 * and title are centered, and the title also serves as the icon's content description.
 */
@Composable
fun MenuIconCard(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .size(110.dp)
            .clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(42.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            Spacer(modifier = Modifier.height(6.dp))

            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * This card matches MenuIconCard in size and layout; the only difference is the title's smaller
 * bodySmall text style.
 */
@Composable
fun MenuIconCardSmall(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .size(110.dp)
            .clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(42.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            Spacer(modifier = Modifier.height(6.dp))

            Text(
                text = title,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * This builds a route carrying the whole version info. The info is serialized to JSON with Gson,
 * URL-encoded, and appended as one path segment after "update_screen/". Every step is logged, and
 * any exception is caught and logged, so a failure leaves the user on this screen.
 */
private fun navigateToUpdateScreen(navController: NavHostController, versionInfo: AppVersionInfo) {
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Iniciando navegación a pantalla de actualización")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Información de versión a enviar:")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Versión: ${versionInfo.version}")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - URL de descarga: ${versionInfo.urlDescarga}")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Actualización obligatoria: ${versionInfo.actualizacionObligatoria}")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Mensaje: ${versionInfo.mensaje}")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Fecha de publicación: ${versionInfo.fechaPublicacion}")
    Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Notas de versión: ${versionInfo.notasVersion}")
    
    try {
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Serializando información de versión a JSON")
        val gson = Gson()
        val versionJson = gson.toJson(versionInfo)
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: JSON generado: $versionJson")
        
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Codificando JSON para URL")
        // Form encoding turns characters such as quotes, colons and slashes into percent escapes,
        // and spaces into '+'. This keeps the JSON inside a single route segment; for example,
        // {"version":"1.2"} becomes %7B%22version%22%3A%221.2%22%7D.
        val encodedVersionInfo = URLEncoder.encode(versionJson, "UTF-8")
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: JSON codificado: $encodedVersionInfo")
        
        val route = "update_screen/$encodedVersionInfo"
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Ruta de navegación: $route")
        
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Ejecutando navegación...")
        // Navigation runs inside the try, so a route the graph cannot resolve is logged instead of
        // crashing.
        navController.navigate(route)
        Log.d("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Navegación ejecutada exitosamente")
    } catch (e: Exception) {
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Error al navegar a actualización - Tipo: ${e.javaClass.simpleName}")
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Error al navegar a actualización - Mensaje: ${e.message}")
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Error al navegar a actualización - Causa: ${e.cause}")
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Error al navegar a actualización - Stack trace:", e)
        
        // Información adicional del estado de navegación
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: Información adicional del error:")
        // The current destination route is logged to show where navigation was attempted from.
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Estado del NavController: ${navController.currentDestination?.route}")
        Log.e("com.cysarix.socanextapp-iButton", "navigateToUpdateScreen: - Información de versión original: $versionInfo")
    }
}

/**
 * Cierra la sesión y vuelve al login, sin dejar pantallas de la sesión en la pila.
 */
@Composable
fun profileTopBarActions(model: ProfileViewModel, context: Context, navController: NavHostController) {
    // Navigation happens only inside the callback given to logout, so it runs only if and when the
    // view model invokes that callback. Popping up to the graph id with inclusive set empties the
    // whole back stack before showing Login.
    IconButton(onClick = {
        model.logout(context) {
            navController.navigate(AppScreen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }) {
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Cerrar sesión")
    }
}

@Composable
fun profileAvatar(userState: UserState) {
    Box(contentAlignment = Alignment.Center) {
        // The initial is the first character of userName. It is null when the state is not Success
        // or the name is empty, which selects the Person icon instead. For example, a userName of
        // "maria" shows "M".
        val inicial = (userState as? UserState.Success)?.userData?.userName?.firstOrNull()
        if (inicial != null) {
            Text(
                text = inicial.uppercase(),
                style = MaterialTheme.typography.displayMedium,
                color = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "Perfil",
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}

/**
 * This navigates to the data-source selection route without any back-stack options, so Back
 * returns to the profile.
 */
fun profileConsultasClick(navController: NavHostController) {
    navController.navigate(AppScreen.SeleccionarFuenteDatos.route)
}

/**
 * This navigates to the certification menu route, again keeping the profile on the back stack.
 */
fun profileCertificationClick(navController: NavHostController) {
    navController.navigate(AppScreen.MenuCertificacion.route)
}

fun profileIButtonClick(context: Context) {
    // The test screen is a separate activity, started through an explicit intent rather than the
    // nav graph.
    context.startActivity(Intent(context, IdRomTestActivity::class.java))
}

fun profileUpdateButtonClick(versionInfo: AppVersionInfo?, navController: NavHostController) {
    // A null value does nothing; this can only happen if the button's guard and this click see
    // different state.
    if (versionInfo != null) navigateToUpdateScreen(navController, versionInfo)
}

@Composable
fun profileUpdateButtonContent(versionInfo: AppVersionInfo?) {
    // These elements are emitted inside the Button's content lambda, so the button's row lays them
    // out side by side.
    Icon(Icons.Default.SystemUpdate, contentDescription = null, modifier = Modifier.size(20.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Actualizar a la versión ${versionInfo?.version ?: ""}")
}

/**
 * La verificación manual siempre consulta el servidor; con "Ver Detalles" activo abre el registro.
 */
fun profileCheckButtonClick(
    model: ProfileViewModel,
    context: Context,
    debugModeEnabled: Boolean,
    onShowDebugDialog: () -> Unit
) {
    // The check is started before the dialog flag is set, and both happen within the same click.
    // With debug off, only the check runs.
    model.checkVersionAsync(context, true)
    if (debugModeEnabled) onShowDebugDialog()
}

@Composable
fun profileCheckButtonContent(versionState: VersionState) {
    // This mirrors the button's disabled state: while Checking, the label shows a small spinner
    // next to shortened text.
    if (versionState is VersionState.Checking) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Verificando...")
    } else {
        Text("Verificar actualizaciones")
    }
}

/**
 * The new value is always the inverse of the current one, and this reuses the switch's handler so
 * both controls follow one path.
 */
fun profileDebugToggleClick(model: ProfileViewModel, debugModeEnabled: Boolean, setDebugMode: (Boolean) -> Unit) {
    profileDebugSwitchChange(model, debugModeEnabled, !debugModeEnabled, setDebugMode)
}

fun profileDebugSwitchChange(
    model: ProfileViewModel,
    debugModeEnabled: Boolean,
    enabled: Boolean,
    setDebugMode: (Boolean) -> Unit
) {
    // If the requested value equals the current one, nothing happens, so the view model never gets
    // a redundant call.
    if (enabled == debugModeEnabled) return
    model.setDebugMode(enabled)
    // Only disabling calls clearDebugLogs; enabling sets the mode without it.
    if (!enabled) model.clearDebugLogs()
    // The local state is updated last, after the view model calls, so the UI flag changes only
    // once the model has been told.
    setDebugMode(enabled)
}
