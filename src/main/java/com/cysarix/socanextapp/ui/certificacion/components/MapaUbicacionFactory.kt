/*
 * Implements (Context) -> MapView so it can act as a view factory. It builds an osmdroid map with
 * MAPNIK tiles, centred on the workshop coordinate at zoom 17. The map draws the allowed radius as
 * a polygon, a marker for the workshop and, when a user location exists, a second marker showing
 * the distance. Both states are read only once, while invoke runs. Later changes to
 * ubicacionUsuario or distancia therefore do not reach a map that has already been created.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableState
import com.cysarix.socanextapp.data.models.TallerCoordenada
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * Crea el mapa OSMdroid con la coordenada del taller, el círculo del radio permitido y el punto
 * del usuario. Lee los estados al crear la vista.
 */
internal class MapaUbicacionFactory(
    private val coordenada: TallerCoordenada,
    private val ubicacionUsuario: MutableState<Location?>,
    private val distancia: MutableState<Float?>
) : (Context) -> MapView {
    override fun invoke(context: Context): MapView {
        val centro = GeoPoint(coordenada.latitudDouble, coordenada.longitudDouble)
        // Without a configured radius, 100 metres is used. For example, radioPermitido 250 gives
        // 250.0 for the circle and the title "Radio permitido: 250 metros".
        val radio = (coordenada.radioPermitido ?: 100).toDouble()
        return MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(17.0)
            controller.setCenter(centro)
            // The circle is added to overlays before the markers, so both markers are drawn on top
            // of it.
            overlays.add(Polygon(this).apply {
                points = createCirclePoints(centro, radio)
                title = "Radio permitido: ${radio.toInt()} metros"
            })
            overlays.add(Marker(this).apply {
                position = centro
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                // The title falls back from alias to nombreTaller and finally to the literal
                // "Taller".
                title = coordenada.alias ?: coordenada.nombreTaller ?: "Taller"
            })
            ubicacionUsuario.value?.let { ubicacion ->
                overlays.add(Marker(this).apply {
                    position = GeoPoint(ubicacion.latitude, ubicacion.longitude)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    title = "Tu ubicación"
                    // "%.0f" rounds to whole metres, so 123.6 shows as "124". When distancia is
                    // null, the snippet stays null.
                    snippet = distancia.value?.let { "Distancia: ${String.format("%.0f", it)} metros" }
                })
            }
        }
    }
}
