/*
 * Takes the result of one location request and copies it into shared Compose state. The location,
 * the error text and the detailed error are all overwritten, null included, and the loading flag
 * is cleared. Because it implements Function3, an instance can be passed wherever a three-argument
 * callback is expected.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.location.Location
import androidx.compose.runtime.MutableState
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.ErrorValidacionUbicacionInfo

internal class UbicacionResultHandler(
    private val ubicacionUsuario: MutableState<Location?>,
    private val errorUbicacion: MutableState<String?>,
    private val errorDetalladoInfo: MutableState<ErrorValidacionUbicacionInfo?>,
    private val cargandoUbicacion: MutableState<Boolean>,
    private val coordenada: TallerCoordenada,
    private val distancia: MutableState<Float?>
) : Function3<Location?, String?, ErrorValidacionUbicacionInfo?, Unit> {
    override fun invoke(
        location: Location?,
        error: String?,
        errorInfo: ErrorValidacionUbicacionInfo?
    ) {
        ubicacionUsuario.value = location
        errorUbicacion.value = error
        errorDetalladoInfo.value = errorInfo
        cargandoUbicacion.value = false
        location?.let { loc ->
            val sede = Location("sede").apply {
                latitude = coordenada.latitudDouble
                longitude = coordenada.longitudDouble
            }
            // distanceTo returns meters. When the location is null, this step is skipped and
            // distancia keeps its previous value.
            distancia.value = loc.distanceTo(sede)
        }
    }
}
