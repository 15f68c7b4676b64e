/*
 * Chooses which location-check card a Compose column shows, based on permission, loading, error
 * and position state kept in shared MutableState holders. The constructor captures those holders
 * and the column scope, and invoke renders exactly one branch for the current permission status.
 * Once a position exists, a map fills the column's remaining height above a distance card, and
 * callbacks built from the same holders write back into that shared state.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cysarix.socanextapp.data.models.TallerCoordenada
import kotlin.Unit

/**
 * radioPermitido and dentroDelRango are plain values fixed when the instance is created, unlike
 * the MutableState holders.
 */
class PermisoUbicacionContent(
    private val context: Context,
    private val obtenerUbicacion: () -> Unit,
    private val mostrarErrorDetallado: MutableState<Boolean>,
    private val thisColumn: ColumnScope,
    private val radioPermitido: Float,
    private val dentroDelRango: Boolean,
    private val contadorToques: MutableState<Int>,
    private val mostrarDialogoContraseña: MutableState<Boolean>,
    private val permisosOtorgados: MutableState<Boolean?>,
    private val cargandoUbicacion: MutableState<Boolean>,
    private val errorUbicacion: MutableState<String?>,
    private val ubicacionUsuario: MutableState<Location?>,
    private val coordenada: TallerCoordenada,
    private val distancia: MutableState<Float?>,
    private val easterEggActivado: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        permissionStatus: LocationPermissionStatus,
        requestPermissions: () -> Unit,
    ) {
        // Agregar logging para debug
        Log.d("ValidacionUbicacion", "Estado: permisosOtorgados=${permisosOtorgados.value}, " +
                "permissionState=${permissionStatus.state}, " +
                "cargandoUbicacion=${cargandoUbicacion.value}, " +
                "errorUbicacion=${errorUbicacion.value}, " +
                "ubicacionUsuario=${ubicacionUsuario.value}")

        // Conditions are checked top to bottom, so a true loading flag hides an error that is set
        // at the same time.
        when {
            // The permission card is skipped if either the stored flag is true or the live status
            // is GRANTED.
            permisosOtorgados.value != true && permissionStatus.state != LocationPermissionState.GRANTED -> {
                LocationPermissionDeniedCard(
                    permissionStatus = permissionStatus,
                    onRequestPermissions = requestPermissions
                )
            }
            cargandoUbicacion.value -> {
                CargandoUbicacionCard()
            }
            errorUbicacion.value != null -> {
                // The !! relies on the null check in this branch's condition.
                ErrorUbicacionCard(
                    error = errorUbicacion.value!!,
                    onReintentar = obtenerUbicacion,
                    onMostrarDetalles = remember(mostrarErrorDetallado) {
                        // The key is the state holder itself, not its value, so this callback is
                        // rebuilt only when a different holder is passed in.
                        ErrorDetalleToggle(
                            mostrarErrorDetallado = mostrarErrorDetallado
                        )
                    }
                )
            }
            ubicacionUsuario.value != null -> {
                // weight is a ColumnScope extension, so the stored scope is entered to give the
                // map the height left over by the column's unweighted children.
                val modifier = with(thisColumn) {
                    Modifier
                    .fillMaxWidth()
                    .weight(1f)
                }

                // The map view draws past its own bounds, so the box clips it.
                Box(
                    modifier = modifier.clipToBounds(),
                    contentAlignment = Alignment.TopStart
                ) {
                    AndroidView(
                        factory = remember(coordenada, ubicacionUsuario, distancia) {
                            // Changes to the holders' values do not recreate this factory; only a
                            // new coordenada or new holder objects do.
                            MapaUbicacionFactory(
                                coordenada = coordenada,
                                ubicacionUsuario = ubicacionUsuario,
                                distancia = distancia
                            )
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // A null distance is passed as 0f.
                DistanciaCard(
                    distancia = distancia.value?.toFloat() ?: 0f,
                    radioPermitido = radioPermitido,
                    dentroDelRango = dentroDelRango,
                    ubicacionUsuario = ubicacionUsuario.value,
                    context = context,
                    easterEggActivado = easterEggActivado.value,
                    contadorToques = contadorToques.value,
                    onIconoClick = remember(dentroDelRango, contadorToques, mostrarDialogoContraseña) {
                        // dentroDelRango is keyed by value, so the action is rebuilt when the
                        // in-range result flips, while the counter and dialog holders are shared
                        // by reference.
                        ToquesContraseñaAction(
                            dentroDelRango = dentroDelRango,
                            contadorToques = contadorToques,
                            mostrarDialogoContraseña = mostrarDialogoContraseña,
                        )
                    }
                )
            }
            else -> {
                // Estado por defecto - mostrar indicador de carga
                Log.d("ValidacionUbicacion", "Estado no manejado - mostrando indicador de carga")
                // This branch is reached when permission is granted, nothing is loading, no error
                // is set and no position exists yet.
                CargandoUbicacionCard()
            }
        }
    }
}
