/*
 * Tracks whether both location permissions are held and drives the request flow for a Compose
 * screen. LocationPermissionManager keeps a LocationPermissionStatus in remembered state, checks
 * the grant once on entry, and passes that status plus a request lambda to its content slot. The
 * lambda either opens the system permission dialog or, once the status is PERMANENTLY_DENIED,
 * opens this app's settings page and rechecks when the user returns. A denial counts as permanent
 * when a permission is refused and the activity would not show a rationale.
 * LocationPermissionDeniedCard draws the status as a card whose colours, icon, texts and button
 * switch on PERMANENTLY_DENIED.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

/**
 * Owns the permission state and lets the caller pick the UI through content. onPermissionGranted
 * can fire from the entry check, the dialog result or the return from settings. onPermissionDenied
 * fires only after a dialog result that is not a full grant.
 */
@Composable
fun LocationPermissionManager(
    onPermissionGranted: () -> Unit,
    onPermissionDenied: () -> Unit,
    content: @Composable (LocationPermissionStatus, () -> Unit) -> Unit
) {
    val context = LocalContext.current

    // Held with remember rather than saved state, so it starts again from the default status
    // whenever this composable re-enters composition.
    var permissionStatus by remember { mutableStateOf(LocationPermissionStatus()) }

    // Solicitud simple: ubicación fina y gruesa
    val requiredPermissions = remember {
        // Both entries must be granted for GRANTED. Granting only coarse location still takes the
        // denied branch.
        listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    // Launcher para permisos normales
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.isNotEmpty() && permissions.values.all { it }

        // The isNotEmpty check matters because all() on an empty map is true. An empty result
        // would otherwise count as a grant.
        if (allGranted) {
            permissionStatus = permissionStatus.copy(state = LocationPermissionState.GRANTED)
            onPermissionGranted()
        } else {
            // A permission counts only if its result is explicitly false, so keys missing from the
            // result map are ignored. For example, fine=false with no rationale gives
            // PERMANENTLY_DENIED and canRequestPermissions=false, while fine=false with a
            // rationale gives DENIED.
            val permanentlyDenied = requiredPermissions.any { permission ->
                permissions[permission] == false &&
                        !shouldShowRequestPermissionRationale(context, permission)
            }

            // A fresh status replaces every field instead of copying the old one, so flags from an
            // earlier result do not carry over.
            permissionStatus = LocationPermissionStatus(
                state = if (permanentlyDenied) LocationPermissionState.PERMANENTLY_DENIED
                else LocationPermissionState.DENIED,
                shouldShowRationale = requiredPermissions.any {
                    shouldShowRequestPermissionRationale(context, it)
                },
                canRequestPermissions = !permanentlyDenied
            )

            onPermissionDenied()
        }
    }

    // Launcher para ir a configuración
    val settingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored because the settings screen returns no meaningful one. The
        // real grant state is read again, and any outcome, including a denial, replaces the
        // current status.
        checkPermissions(context, requiredPermissions) { status ->
            permissionStatus = status
            if (status.state == LocationPermissionState.GRANTED) onPermissionGranted()
        }
    }

    // Función principal para solicitar permisos
    val requestPermissions = {
        when (permissionStatus.state) {
            // Once blocked, the system dialog would return at once without prompting, so the only
            // way forward is the app's settings page.
            LocationPermissionState.PERMANENTLY_DENIED -> {
                val intent =
                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The package URI points the settings screen at this app's own details
                        // page.
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                settingsLauncher.launch(intent)
            }

            else -> permissionLauncher.launch(requiredPermissions.toTypedArray())
        }
    }

    // Verificar permisos automáticamente al iniciar
    LaunchedEffect(Unit) {
        // This runs once when the composable enters composition and may call onPermissionGranted
        // before any request is made. Before the first request the rationale is also false, so a
        // denial here is not taken as permanent: the status stays CHECKING and a tap asks.
        checkPermissions(context, requiredPermissions) { status ->
            if (status.state == LocationPermissionState.GRANTED) {
                permissionStatus = status
                onPermissionGranted()
            }
        }
    }

    // The lambda reads permissionStatus when it is invoked, so a tap acts on the latest state, not
    // the state at composition.
    content(permissionStatus, requestPermissions)
}

/**
 * Reads the current grant state synchronously and invokes callback exactly once. A granted result
 * sets only the state and leaves the other fields at their defaults.
 */
private fun checkPermissions(
    context: Context,
    permissions: List<String>,
    callback: (LocationPermissionStatus) -> Unit
) {
    val allGranted = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    if (allGranted) {
        callback(
            LocationPermissionStatus(LocationPermissionState.GRANTED)
        )
    } else {
        // For a permission that was never requested the rationale is also false, so this reports
        // PERMANENTLY_DENIED. It sends the next tap to settings only for callers that apply
        // non-granted results, such as the settings launcher.
        val permanentlyDenied = permissions.any {
            ContextCompat.checkSelfPermission(context, it) ==
                    PackageManager.PERMISSION_DENIED &&
                    !shouldShowRequestPermissionRationale(context, it)
        }

        callback(
            LocationPermissionStatus(
                state = if (permanentlyDenied) LocationPermissionState.PERMANENTLY_DENIED
                else LocationPermissionState.DENIED,
                shouldShowRationale = permissions.any {
                    shouldShowRequestPermissionRationale(context, it)
                },
                canRequestPermissions = !permanentlyDenied
            )
        )
    }
}

/**
 * Rationale information needs an activity. Any other Context yields false, which both callers
 * treat as "refused permanently" for a permission that is not granted.
 */
private fun shouldShowRequestPermissionRationale(
    context: Context,
    permission: String
): Boolean {
    if (context is ComponentActivity) {
        return context.shouldShowRequestPermissionRationale(permission)
    }
    return false
}

/**
 * Branches only on PERMANENTLY_DENIED versus everything else, so DENIED and every other state get
 * the warning look. The caller decides when to show the card.
 */
@Composable
fun LocationPermissionDeniedCard(
    permissionStatus: LocationPermissionStatus,
    onRequestPermissions: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = when (permissionStatus.state) {
                LocationPermissionState.PERMANENTLY_DENIED ->
                    MaterialTheme.colorScheme.errorContainer
                else -> MaterialTheme.colorScheme.warningContainer
            }
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The icon is decorative, so contentDescription is null; the title text carries the
            // meaning for accessibility.
            Icon(
                imageVector = when (permissionStatus.state) {
                    LocationPermissionState.PERMANENTLY_DENIED ->
                        Icons.Default.LocationOff

                    else ->
                        Icons.Default.Warning
                },
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = when (permissionStatus.state) {
                    LocationPermissionState.PERMANENTLY_DENIED ->
                        MaterialTheme.colorScheme.onErrorContainer

                    else ->
                        MaterialTheme.colorScheme.onSurface
                }
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = when (permissionStatus.state) {
                    LocationPermissionState.PERMANENTLY_DENIED ->
                        "Permisos de Ubicación Bloqueados"

                    else ->
                        "Permisos de Ubicación Requeridos"
                },
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = when (permissionStatus.state) {
                    LocationPermissionState.PERMANENTLY_DENIED ->
                        "Los permisos de ubicación han sido denegados permanentemente. " +
                                "Para continuar, ve a Configuración y habilita los permisos manualmente."

                    else ->
                        "Para validar tu ubicación, necesitamos acceso a tu ubicación actual. " +
                                "Esto nos permite verificar que estés en el lugar correcto."
                },
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = when (permissionStatus.state) {
                    // The 0.8 alpha dims the body text below the title while keeping the same hue
                    // as the icon tint.
                    LocationPermissionState.PERMANENTLY_DENIED ->
                        MaterialTheme.colorScheme.onErrorContainer

                    else -> MaterialTheme.colorScheme.onSurface
                }.copy(alpha = 0.8f)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The button always calls the manager's request lambda, which reads the same state.
            // The label shown here therefore matches the action taken: settings when blocked,
            // otherwise the dialog.
            Button(
                onClick = onRequestPermissions,
                colors = ButtonDefaults.buttonColors(
                    containerColor =
                        when (permissionStatus.state) {
                            LocationPermissionState.PERMANENTLY_DENIED ->
                                MaterialTheme.colorScheme.error

                            else -> MaterialTheme.colorScheme.primary
                        }
                )
            ) {
                if (permissionStatus.state ==
                    LocationPermissionState.PERMANENTLY_DENIED
                ) {
                    // The settings glyph signals that this tap leaves the app.
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Abrir Configuración")
                } else {
                    Text("Conceder Permisos")
                }
            }
        }
    }
}

val ColorScheme.warningContainer: Color
    @Composable get() = MaterialTheme.colorScheme.secondaryContainer
