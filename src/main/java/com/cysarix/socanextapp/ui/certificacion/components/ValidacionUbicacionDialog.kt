/*
 * Checks whether the device is inside the allowed radius around a workshop coordinate before the
 * user may go on to chip sale or chip assignment. ValidacionUbicacionDialog holds all state in
 * remembered MutableStates and passes them to the content builder.
 * obtenerUbicacionUsuarioDetallado returns its result through a three-argument callback: either a
 * Location, or a short message plus an ErrorValidacionUbicacionInfo record of device diagnostics.
 * The computed distance compared with the radius decides whether the actions are enabled, and a
 * password dialog that works only in debuggable builds can set a flag that enables them regardless
 * of range. The remaining functions render the permission, loading, error and distance cards,
 * build a ring of GeoPoints around a centre, and copy the user's position to the clipboard.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.components.ErrorValidacionUbicacionDialog
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.ErrorValidacionUbicacionInfo
import com.google.android.gms.location.LocationServices
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint

// Easter Egg Components
@Composable
private fun ContraseñaSecretaDialog(
    contraseñaInput: String,
    onContraseñaChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit
) {
    // Keeps no state of its own: the typed text and both actions come from the caller, so a back
    // press or a tap outside goes through onDismiss, which in ValidacionUbicacionDialog also
    // clears the typed text.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The password transformation only masks the characters on screen;
                // onContraseñaChange still receives the raw text.
                OutlinedTextField(
                    value = contraseñaInput,
                    onValueChange = onContraseñaChange,
                    label = { Text("Contraseña") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onDismiss) {
                        Text("Cancelar")
                    }
                    Button(onClick = onConfirmar) {
                        Text("Confirmar")
                    }
                }
            }
        }
    }
}

/**
 * Owns every piece of state for the validation flow and decides which secondary dialogs are
 * layered over the main card, based on which flags are true at each recomposition.
 */
@Composable
fun ValidacionUbicacionDialog(
    coordenada: TallerCoordenada,
    onDismiss: () -> Unit,
    onValidacionExitosa: () -> Unit,
    onVentaChips: () -> Unit
) {
    // When either flag is true, the matching confirmation dialog further down is composed on top
    // of the main dialog.
    val mostrarConfirmacionVenta = remember { mutableStateOf(false) }
    val mostrarConfirmacionAsignar = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Starts as null, so until a location arrives distancia stays null and dentroDelRango
    // evaluates to false.
    val ubicacionUsuario = remember { mutableStateOf<Location?>(null) }
    val distancia = remember { mutableStateOf<Float?>(null) }
    val cargandoUbicacion = remember { mutableStateOf(false) }
    val errorUbicacion = remember { mutableStateOf<String?>(null) }
    // Nullable Boolean that is null until some code sets it, which allows a third "not yet known"
    // state besides granted and denied.
    val permisosOtorgados = remember { mutableStateOf<Boolean?>(null) }
    val mostrarErrorDetallado = remember { mutableStateOf(false) }
    // The record is kept apart from mostrarErrorDetallado, so it can be stored without being
    // shown; the detailed error dialog needs both the record and the flag.
    val errorDetalladoInfo = remember { mutableStateOf<ErrorValidacionUbicacionInfo?>(null) }
    // Passed to DistanciaCard, which shows the count as a badge only while it is between 1 and 9.
    val contadorToques = remember { mutableStateOf(0) }
    val mostrarDialogoContraseña = remember { mutableStateOf(false) }
    val easterEggActivado = remember { mutableStateOf(false) }
    // Uses a delegated var, unlike the other states, because it is written directly by the text
    // field callback. It is reset to empty on every path that closes the password dialog.
    var contraseñaInput by remember { mutableStateOf("") }

    // Obtiene la ubicación del usuario; UbicacionResultHandler calcula la distancia al taller
    val obtenerUbicacion = {
        cargandoUbicacion.value = true
        errorUbicacion.value = null
        obtenerUbicacionUsuarioDetallado(
            context,
            UbicacionResultHandler(ubicacionUsuario, errorUbicacion, errorDetalladoInfo, cargandoUbicacion, coordenada, distancia)
        )
    }

    BackHandler(enabled = false) {
        onDismiss()
    }

    // Configurar OSMdroid
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the dialog enters composition. It sets the
        // global osmdroid user agent that osmdroid sends with its tile requests.
        Configuration.getInstance().userAgentValue = "SocanextApp"
    }

    // Falls back to 100 metres when the coordinate has no radius; a stored radius of 250 becomes
    // 250f.
    val radioPermitido = coordenada.radioPermitido?.toFloat() ?: 100f
    // Inclusive comparison: with a 100 m radius, 100.0 m counts as inside and 100.1 m as outside.
    // A null distance gives false.
    val dentroDelRango = distancia.value?.let { it <= radioPermitido } ?: false
    // Even when the override flag is set, the actions stay disabled until a location has been
    // obtained.
    val botonesHabilitados = (dentroDelRango || easterEggActivado.value) && ubicacionUsuario.value != null

    // A tap outside cannot close this dialog, only a back press can. Platform default width is
    // turned off so the card can use the fractional sizes below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The card takes 95% of the window width and 90% of its height. Its body is produced by
        // ValidacionUbicacionDialogContent from the shared state holders, so any change made there
        // is seen here on the next recomposition.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.9f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = ValidacionUbicacionDialogContent(
                permisosOtorgados = permisosOtorgados,
                obtenerUbicacion = obtenerUbicacion,
                cargandoUbicacion = cargandoUbicacion,
                mostrarConfirmacionAsignar = mostrarConfirmacionAsignar,
                mostrarConfirmacionVenta = mostrarConfirmacionVenta,
                habilitarAcciones = botonesHabilitados,
                coordenada = coordenada,
                mostrarErrorDetallado = mostrarErrorDetallado,
                radioPermitido = radioPermitido,
                dentroDelRango = dentroDelRango,
                context = context,
                contadorToques = contadorToques,
                mostrarDialogoContraseña = mostrarDialogoContraseña,
                errorUbicacion = errorUbicacion,
                ubicacionUsuario = ubicacionUsuario,
                distancia = distancia,
                easterEggActivado = easterEggActivado
            )
        )
    }

    // Diálogo de confirmación para chips de venta
    if (mostrarConfirmacionVenta.value) {
        // The flag is cleared before onVentaChips runs, so the confirmation closes even if the
        // caller keeps this dialog on screen.
        ConfirmacionVentaChipsDialog(
            onDismiss = { mostrarConfirmacionVenta.value = false },
            onConfirm = {
                mostrarConfirmacionVenta.value = false
                onVentaChips()
            }
        )
    }

    // Diálogo de confirmación para asignar chips
    if (mostrarConfirmacionAsignar.value) {
        // Same order as the sale confirmation: hide it first, then report success to the caller.
        ConfirmacionAsignarChipsDialog(
            onDismiss = { mostrarConfirmacionAsignar.value = false },
            onConfirm = {
                mostrarConfirmacionAsignar.value = false
                onValidacionExitosa()
            }
        )
    }

    // Diálogo de error detallado
    errorDetalladoInfo.value?.let { info ->
        if (mostrarErrorDetallado.value) {
            // Composed only while a record exists and the flag is set. Dismissing it clears only
            // the flag, so the same record can be shown again.
            ErrorValidacionUbicacionDialog(
                errorInfo = info,
                onDismiss = { mostrarErrorDetallado.value = false }
            )
        }
    }

    // Diálogo de contraseña secreta
    if (mostrarDialogoContraseña.value) {
        // Every outcome closes the dialog and clears the input, so it never stays open after a
        // wrong entry.
        ContraseñaSecretaDialog(
            contraseñaInput = contraseñaInput,
            onContraseñaChange = { contraseñaInput = it },
            onDismiss = {
                mostrarDialogoContraseña.value = false
                contraseñaInput = ""
            },
            onConfirmar = {
                if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 &&
                    contraseñaInput.uppercase() == "CLAVE_SECRETA"
                ) {
                    // Reached only when the app is built debuggable and the uppercased input
                    // equals the fixed string, so any letter case is accepted. Setting the flag
                    // lifts the range requirement in botonesHabilitados and changes the
                    // DistanciaCard status text.
                    easterEggActivado.value = true
                    mostrarDialogoContraseña.value = false
                    contraseñaInput = ""
                    Toast.makeText(
                        context,
                        "🎉 Modo especial activado",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // A wrong entry, or any entry in a non-debuggable build, just closes the
                    // dialog with no message shown.
                    mostrarDialogoContraseña.value = false
                    contraseñaInput = ""
                }
            }
        )
    }
}

@Composable
private fun PermisosUbicacionCard(onSolicitarPermisos: () -> Unit) {
    // A stateless prompt: the button only calls onSolicitarPermisos, and the caller decides how
    // permissions are requested.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = "Permisos de ubicación",
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Permisos de ubicación requeridos",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            Button(
                onClick = onSolicitarPermisos,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error
                )
            ) {
                Text("Otorgar permisos", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

@Composable
internal fun CargandoUbicacionCard() {
    // A purely visual placeholder with no inputs; the caller decides when it replaces the other
    // cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Obteniendo ubicación actual...",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
internal fun ErrorUbicacionCard(
    error: String,
    onReintentar: () -> Unit,
    onMostrarDetalles: () -> Unit
) {
    // onReintentar and onMostrarDetalles are only forwarded to the buttons, so retry and detail
    // behaviour live entirely in the caller.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = "Error",
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Error al obtener ubicación",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Shows the short message exactly as the location callback produced it, for example
            // "Permisos de ubicación no concedidos".
            Text(
                text = error,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.8f),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the row evenly. Labels are cut to one
                // line with an ellipsis rather than wrapping on narrow screens.
                Button(
                    onClick = onReintentar,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) {
                    Text(
                        "Reintentar",
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                OutlinedButton(
                    onClick = onMostrarDetalles,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.onErrorContainer
                    )
                ) {
                    Text(
                        "Detalles técnicos",
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

@Composable
internal fun DistanciaCard(
    distancia: Float,
    radioPermitido: Float,
    dentroDelRango: Boolean,
    ubicacionUsuario: Location?,
    context: Context,
    easterEggActivado: Boolean = false,
    contadorToques: Int = 0,
    onIconoClick: () -> Unit = DistanciaCardEmptyAction
) {
    // Colours depend only on dentroDelRango, not on the override flag, so with the override active
    // the card stays in error colours while out of range.
    val backgroundColor = if (dentroDelRango) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.errorContainer
    }
    val contentColor = if (dentroDelRango) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onErrorContainer
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = backgroundColor)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    horizontalAlignment = Alignment.Start
                ) {
                    // %.0f rounds to whole metres using the default locale, so 87.6 is shown as
                    // "88".
                    Text(
                        text = "Distancia: ${String.format("%.0f", distancia)} metros",
                        style = MaterialTheme.typography.titleMedium,
                        color = contentColor,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Radio permitido: ${String.format("%.0f", radioPermitido)} metros",
                        style = MaterialTheme.typography.bodyMedium,
                        color = contentColor.copy(alpha = 0.8f)
                    )
                }
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // The icon accepts taps only while the user is out of range; inside the range
                    // taps do nothing.
                    Icon(
                        imageVector = if (dentroDelRango) Icons.Filled.LocationOn else Icons.Filled.Warning,
                        contentDescription = if (dentroDelRango) "Dentro del rango" else "Fuera del rango",
                        modifier = Modifier
                            .size(32.dp)
                            .clickable(enabled = !dentroDelRango, onClick = IconoClickAction(onIconoClick)),
                        tint = contentColor
                    )

                    // Mostrar contador si hay toques
                    if (!dentroDelRango && contadorToques > 0 && contadorToques < 10) {
                        // Hidden at 0 and from 10 upward, so the badge shows one digit at most.
                        Text(
                            text = "$contadorToques",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(2.dp)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The override message takes precedence over the range result; only its colour ignores
            // contentColor.
            Text(
                text = if (easterEggActivado) {
                    "🎉 GOD MODE activado"
                } else if (dentroDelRango) {
                    "✓ Estás dentro del rango permitido"
                } else {
                    "✗ Estás fuera del rango permitido"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = if (easterEggActivado) MaterialTheme.colorScheme.onPrimaryContainer else contentColor,
                fontWeight = FontWeight.Medium
            )
            // Botón para copiar coordenadas
            ubicacionUsuario?.let { ubicacion ->
                Spacer(modifier = Modifier.height(8.dp))
                // Shown only when a location exists; tapping it hands that Location and the
                // context to CopiarCoordenadasAction.
                Text(
                    text = "Copiar mis coordenadas",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (dentroDelRango) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    modifier = Modifier.clickable(onClick = CopiarCoordenadasAction(ubicacion, context))
                )
            }
        }
    }
}

// Funciones auxiliares globales
private fun obtenerUbicacionUsuarioDetallado(
    context: Context,
    callback: (Location?, String?, ErrorValidacionUbicacionInfo?) -> Unit
) {
    // The start time for every path; each report measures its elapsed time from here.
    val timestampInicio = System.currentTimeMillis()
    // A mutable Int holder, so the same counter can be passed into
    // ValidacionUbicacionFailureListener and read later when the diagnostics are built.
    val intentosObtencion = Ref.IntRef()

    try {
        // Incremented first, before anything can throw, so every report built below carries the
        // value after this increment.
        intentosObtencion.element++
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // Información del dispositivo
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}"
        // These device strings are captured before the request, so a later failure report
        // describes the device as it was when the request started.
        val androidVersion = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT.toString()
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // Obtener versión de la app
        val appVersion = try {
            // Both a null versionName and any lookup exception give "Desconocida".
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "Desconocida"
        } catch (e: Exception) {
            "Desconocida"
        }

        // Información de permisos y GPS
        val permisosFineLocation = if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) "CONCEDIDO" else "DENEGADO"

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both providers are only queried and written as labels for the diagnostics; they do not
        // stop the request.
        val gpsEnabled = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) "HABILITADO" else "DESHABILITADO"
        val networkEnabled = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) "HABILITADO" else "DESHABILITADO"

        // Obtener modo de ubicación
        val locationMode = try {
            // Maps the raw integer setting from 0 to 3 onto labels. Any other value gives
            // DESCONOCIDO, and an exception while reading gives ERROR_AL_OBTENER.
            val mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            when (mode) {
                0 -> "DESACTIVADO"
                1 -> "SOLO_DISPOSITIVO"
                2 -> "AHORRO_BATERIA"
                3 -> "ALTA_PRECISION"
                else -> "DESCONOCIDO"
            }
        } catch (e: Exception) {
            "ERROR_AL_OBTENER"
        }

        // Verificar si modo ahorro de batería está activo
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Recorded only as a diagnostic label; it does not change how the location is requested.
        val powerSaveMode = if (powerManager.isPowerSaveMode) "ACTIVADO" else "DESACTIVADO"

        // lastLocation is the fused provider's cached last fix, so it can succeed with null when
        // no fix is cached. The listeners run after the Task completes, so the surrounding try
        // covers only the synchronous setup, not the listener bodies.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            val tiempoObtencion = System.currentTimeMillis() - timestampInicio

            // A non-null fix goes straight to the callback with no message and no diagnostics.
            if (location != null) {
                callback(location, null, null)
            } else {
                // The timestamp is formatted as yyyy-MM-dd HH:mm:ss in the default locale.
                // tiempoObtencion here covers the time up to the moment the success listener ran.
                val errorInfo = ErrorValidacionUbicacionInfo(
                    "UBICACION_NULL",
                    "No se pudo obtener la ubicación actual - La última ubicación conocida es null",
                    permisosFineLocation,
                    gpsEnabled,
                    networkEnabled,
                    gpsEnabled,
                    networkEnabled,
                    "NULL",
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
                    deviceInfo,
                    appVersion,
                    androidVersion,
                    apiLevel,
                    manufacturer,
                    model,
                    locationMode,
                    powerSaveMode,
                    intentosObtencion.element,
                    tiempoObtencion
                )
                // The caller receives a short message for the UI together with the full record for
                // the details dialog.
                callback(null, "No se pudo obtener la ubicación actual", errorInfo)
            }
        }.addOnFailureListener(
            ValidacionUbicacionFailureListener(
                timestampInicio, permisosFineLocation, gpsEnabled, networkEnabled, deviceInfo, appVersion,
                androidVersion, apiLevel, manufacturer, model, locationMode, powerSaveMode, intentosObtencion, callback
            )
        )
    } catch (e: SecurityException) {
        // In this path the permission, provider and mode values were never read or are unreliable,
        // so fixed labels replace them. The app version is not looked up again.
        val tiempoObtencion = System.currentTimeMillis() - timestampInicio
        val errorInfo = ErrorValidacionUbicacionInfo(
            "EXCEPCION_SEGURIDAD",
            "SecurityException: ${e.message ?: "Error desconocido"}",
            "DENEGADO_SECURITY_EXCEPTION",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "ACCESO_DENEGADO",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
            "${Build.MANUFACTURER} ${Build.MODEL}",
            "Desconocida",
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT.toString(),
            Build.MANUFACTURER,
            Build.MODEL,
            "ACCESO_DENEGADO",
            "DESCONOCIDO",
            intentosObtencion.element,
            tiempoObtencion
        )
        // The UI message treats any SecurityException as missing permissions.
        callback(null, "Permisos de ubicación no concedidos", errorInfo)
    } catch (e: Exception) {
        // Catches anything else thrown during setup, such as a failed system service cast, and
        // builds its record with generic labels.
        val tiempoObtencion = System.currentTimeMillis() - timestampInicio
        val errorInfo = ErrorValidacionUbicacionInfo(
            "EXCEPCION_GENERAL",
            "Exception general: ${e.message ?: "Error desconocido"}",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "DESCONOCIDO",
            "ERROR_GENERAL",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
            "${Build.MANUFACTURER} ${Build.MODEL}",
            "Desconocida",
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT.toString(),
            Build.MANUFACTURER,
            Build.MODEL,
            "ERROR_GENERAL",
            "DESCONOCIDO",
            intentosObtencion.element,
            tiempoObtencion
        )
        // The exception message is repeated in the short UI text, with "Error desconocido" used
        // when it is null.
        callback(null, "Error inesperado: ${e.message ?: "Error desconocido"}", errorInfo)
    }
}

// Cuerpo del OnFailureListener de lastLocation (ValidacionUbicacionFailureListener)
internal fun onValidacionFailure(
    timestampInicio: Long,
    permisosFineLocation: String,
    gpsEnabled: String,
    networkEnabled: String,
    deviceInfo: String,
    appVersion: String,
    androidVersion: String,
    apiLevel: String,
    manufacturer: String,
    model: String,
    locationMode: String,
    powerSaveMode: String,
    intentosObtencion: Ref.IntRef,
    callback: (Location?, String?, ErrorValidacionUbicacionInfo?) -> Unit,
    e: Exception
) {
    // Measures the time from the start of the request until the Task reported its failure.
    val tiempoObtencion = System.currentTimeMillis() - timestampInicio
    val errorInfo = ErrorValidacionUbicacionInfo(
        "EXCEPCION_FUSED_LOCATION",
        "Error en FusedLocationProviderClient: ${e.message ?: "Error desconocido"}",
        permisosFineLocation,
        gpsEnabled,
        networkEnabled,
        gpsEnabled,
        networkEnabled,
        "ERROR_AL_OBTENER",
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
        deviceInfo,
        appVersion,
        androidVersion,
        apiLevel,
        manufacturer,
        model,
        locationMode,
        powerSaveMode,
        intentosObtencion.element,
        tiempoObtencion
    )
    // Failures are reported through the same three-argument callback as success, with the Location
    // set to null.
    callback(null, "Error: ${e.message ?: "Error desconocido"}", errorInfo)
}

/**
 * Computes points around the centre on a sphere using the great-circle destination formula, one
 * point per 10° of bearing.
 */
internal fun createCirclePoints(center: GeoPoint, radiusInMeters: Double): List<GeoPoint> {
    val points = mutableListOf<GeoPoint>()
    // Mean Earth radius, used to turn the metre radius into an angle.
    val earthRadius = 6371000.0 // Radio de la Tierra en metros

    // 0..360 step 10 gives 37 bearings. The first and last give the same point, so the list forms
    // a closed ring.
    for (i in 0..360 step 10) {
        val angle = Math.toRadians(i.toDouble())
        // Arc angle in radians. For 100 m that is 100 / 6371000 ≈ 1.57e-5 rad, about 0.0009° of
        // latitude at bearing 0.
        val angularDistance = radiusInMeters / earthRadius
        // The destination latitude depends on the centre latitude, the arc and the bearing. At
        // bearing 0 it reduces to the centre latitude plus the arc.
        val lat = Math.asin(
            Math.sin(Math.toRadians(center.latitude)) * Math.cos(angularDistance) +
                Math.cos(Math.toRadians(center.latitude)) * Math.sin(angularDistance) * Math.cos(angle)
        )
        // The longitude offset widens as the latitude grows, because cos(latitude) shrinks toward
        // the poles.
        val lng = Math.toRadians(center.longitude) + Math.atan2(
            Math.sin(angle) * Math.sin(angularDistance) * Math.cos(Math.toRadians(center.latitude)),
            Math.cos(angularDistance) - Math.sin(Math.toRadians(center.latitude)) * Math.sin(lat)
        )

        // Converts back to degrees, since GeoPoint takes latitude and longitude in degrees.
        points.add(GeoPoint(Math.toDegrees(lat), Math.toDegrees(lng)))
    }

    return points
}

internal fun copiarCoordenadasAlPortapapeles(ubicacion: Location, context: Context) {
    // Uses the default Double formatting joined by ", ", for example "1.5, 2.25".
    val coordenadas = "${ubicacion.latitude}, ${ubicacion.longitude}"
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Coordenadas" is the label of the clip; only the coordinate text is pasted.
    val clip = ClipData.newPlainText("Coordenadas", coordenadas)
    clipboard.setPrimaryClip(clip)
    // The toast repeats the copied text, so the user can check it without pasting.
    Toast.makeText(context, "Coordenadas copiadas: $coordenadas", Toast.LENGTH_SHORT).show()
}
