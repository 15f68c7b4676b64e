/*
 * Builds the body of a location-validation dialog as a ColumnScope content lambda. It shows a
 * header, a card for the target coordinate, a permission-driven block with a tappable location
 * icon, and two action buttons. The caller owns all the state and passes it in as MutableState, so
 * taps here only flip flags and counters the caller reads. A tap on the icon starts a request
 * through obtenerUbicacion and resets the loading, error and location states, which a callback
 * like UbicacionResultHandler fills in and clears. The same tap also drives a hidden tap counter
 * that opens a password dialog.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.content.Context
import android.location.Location
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysarix.socanextapp.data.models.TallerCoordenada
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * The function returns a lambda instead of emitting UI directly. Plain-value parameters such as
 * habilitarAcciones, dentroDelRango and radioPermitido are fixed when the lambda is built. The
 * MutableState parameters are read again on every recomposition of the returned content.
 */
@Composable
internal fun ValidacionUbicacionDialogContent(
    permisosOtorgados: MutableState<Boolean?>,
    obtenerUbicacion: () -> Unit,
    cargandoUbicacion: MutableState<Boolean>,
    mostrarConfirmacionAsignar: MutableState<Boolean>,
    mostrarConfirmacionVenta: MutableState<Boolean>,
    habilitarAcciones: Boolean,
    coordenada: TallerCoordenada,
    mostrarErrorDetallado: MutableState<Boolean>,
    radioPermitido: Float,
    dentroDelRango: Boolean,
    context: Context,
    contadorToques: MutableState<Int>,
    mostrarDialogoContraseña: MutableState<Boolean>,
    errorUbicacion: MutableState<String?>,
    ubicacionUsuario: MutableState<Location?>,
    distancia: MutableState<Float?>,
    easterEggActivado: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.Companion.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Header
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            Text(
                text = "Validación de Ubicación",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Companion.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )

            Icon(
                imageVector = Icons.Default.LocationOn,
                contentDescription = "Ubicación",
                tint = MaterialTheme.colorScheme.primary
            )
        }

        // Card con información de la coordenada
        Card(
            modifier = Modifier.Companion.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
        ) {
            CoordenadaCardContent(coordenada)
        }

        Spacer(modifier = Modifier.Companion.height(16.dp))

        // The permission outcome decides what happens next. A grant records true and starts a
        // request at once. A denial records false and clears the loading flag, so the icon is
        // tappable again and the gradient disappears. The trailing lambda gets the permission
        // status and a request function, and passes both on unchanged to PermisoUbicacionContent.
        LocationPermissionManager(
            onPermissionGranted = {
                permisosOtorgados.value = true
                obtenerUbicacion()
            },
            onPermissionDenied = {
                permisosOtorgados.value = false
                cargandoUbicacion.value = false
            }
        ) { permissionStatus, requestPermissions ->
            var yaSePregunto by remember { mutableStateOf(false) }

            // Ícono con fondo de gradiente radial mientras está cargando
            Box(
                modifier = Modifier.Companion
                    .size(48.dp)
                    .clip(CircleShape)
                    .clickable(
                        enabled = !cargandoUbicacion.value && permisosOtorgados.value != null,
                        indication = ripple(bounded = true),
                        interactionSource = remember { MutableInteractionSource() }
                    ) {
                        // Activar easter egg después de 3 toques
                        if (!easterEggActivado.value) {
                            // Worked count, starting from 0: taps 1 and 2 raise the counter to 1
                            // and 2. Tap 3 raises it to 3 and sets easterEggActivado, and the
                            // block below then adds one more, giving 4. After that only the block
                            // below counts, so tap 9 reaches 10.
                            contadorToques.value++
                            if (contadorToques.value >= 3) {
                                easterEggActivado.value = true
                                android.util.Log.d("EasterEgg", "🎮 Easter Egg activado por 10 segundos")
                            }
                        }
                        // Once the counter reaches 10, the password dialog opens and the counter
                        // resets to 0. While that dialog is showing, taps leave the counter alone.
                        // If easterEggActivado is still true afterwards, the next dialog takes ten
                        // taps from 0, not nine.
                        if (easterEggActivado.value && !mostrarDialogoContraseña.value) {
                            contadorToques.value++
                            if (contadorToques.value >= 10) {
                                mostrarDialogoContraseña.value = true
                                contadorToques.value = 0
                            }
                        }

                        // Solo obtener ubicación si los permisos están concedidos
                        if (permisosOtorgados.value == true && !cargandoUbicacion.value) {
                            // A location is requested only when permission is true. The loading
                            // check repeats the clickable's enabled condition, which already
                            // blocks taps while loading.
                            obtenerUbicacion()
                        } else if (permisosOtorgados.value == null && !yaSePregunto) {
                            permisosOtorgados.value =
                                null
                            yaSePregunto = true
                        } else if (permisosOtorgados.value == false) {
                            // With permission false the icon stays clickable, so each tap shows
                            // this long toast instead of starting a request.
                            android.widget.Toast.makeText(
                                context,
                                "PasaPiP. Favor de solicitar permisos de UBICACIÓN.",

                                android.widget.Toast.LENGTH_LONG
                            ).show()
                        }
                        // Runs only when permission is granted and a request was started, so the
                        // result of the previous attempt is cleared before the next one. The
                        // clickable is disabled while loading, which stops further taps until the
                        // result handler clears the flag.
                        if (permisosOtorgados.value == true) {
                            cargandoUbicacion.value = true
                            errorUbicacion.value = null
                            ubicacionUsuario.value = null
                        }
                    }
                    .then(
                        if (cargandoUbicacion.value) {
                            // While loading, the circle gets a primary-colored radial fade from
                            // 40% alpha down to fully transparent. An infinite radius makes
                            // Compose use the largest radius that fits the 48dp box, and the clip
                            // above keeps the fade circular.
                            Modifier.Companion.background(
                                brush = Brush.Companion.radialGradient(
                                    colors = listOf(
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.0f)
                                    ),
                                    radius = Float.Companion.POSITIVE_INFINITY
                                ),
                                shape = CircleShape
                            )
                        } else {
                            Modifier.Companion
                        }
                    ),
                contentAlignment = Alignment.Companion.Center
            ) {
                // Usar ícono personalizado con estados
                com.cysarix.socanextapp.ui.components.IconoObtenerUbicacion(
                    modifier = Modifier.Companion.size(48.dp),
                    isLoading = cargandoUbicacion.value,
                    tintColor = when {
                        // Loading takes priority over every other case. Green needs a non-null
                        // location and a null error, and dentroDelRango is not checked. For
                        // example, a location 500 m outside radioPermitido with no error still
                        // shows green. A new tap nulls both the location and the error, which
                        // turns the icon back to primary.
                        cargandoUbicacion.value -> MaterialTheme.colorScheme.primary

                        ubicacionUsuario.value != null && errorUbicacion.value == null ->
                            Color(0xFF4CAF50) // Verde solo si ubicación OBTENIDA Y válida

                        else ->
                            MaterialTheme.colorScheme.primary // Color normal para todos los demás casos
                    }
                )
            }

            // Gets the enclosing Column scope and most of the same state, and the lambda it
            // returns is called at once with the permission status and request function. Both
            // pieces of UI therefore read and write the same tap counter, flags and location
            // state.
            PermisoUbicacionContent(
                context, obtenerUbicacion, mostrarErrorDetallado, this@Column, radioPermitido, dentroDelRango,
                contadorToques, mostrarDialogoContraseña, permisosOtorgados, cargandoUbicacion, errorUbicacion,
                ubicacionUsuario, coordenada, distancia, easterEggActivado
            )(permissionStatus, requestPermissions)
        }

        Spacer(modifier = Modifier.Companion.height(16.dp))

        // Botón de confirmación
        ElevatedButton(
            onClick = {
                mostrarConfirmacionAsignar.value = true // ← SOLO MOSTRAR CONFIRMACIÓN
            },
            modifier = Modifier.Companion
                .fillMaxWidth()
                .height(64.dp),
            enabled = habilitarAcciones,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.elevatedButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant
            ),
            elevation = ButtonDefaults.elevatedButtonElevation(
                defaultElevation = 8.dp,
                pressedElevation = 12.dp,
                disabledElevation = 0.dp
            )
        ) {
            Row(
                verticalAlignment = Alignment.Companion.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = "Confirmar Ubicación",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Companion.Bold
                )
            }
        }

        // Both buttons are enabled by habilitarAcciones, and each one only raises its own
        // confirmation flag; what happens after confirmation is left to the caller.
        OutlinedButton(
            onClick = { mostrarConfirmacionVenta.value = true },
            modifier = Modifier.Companion.fillMaxWidth(),
            enabled = habilitarAcciones,
            shape = RoundedCornerShape(16.dp)
        ) {
            Text(text = "Venta de chips", fontWeight = FontWeight.Companion.Bold)
        }
    }
}
