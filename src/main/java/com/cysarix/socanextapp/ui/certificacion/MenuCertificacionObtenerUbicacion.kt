package com.cysarix.socanextapp.ui.certificacion

/**
 * Clase especializada para obtener la ubicación actual.
 */
class MenuCertificacionObtenerUbicacion(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    override fun invoke() {
        // This only triggers the request. Obtaining the location is left to
        // obtenerUbicacionActual.
        viewModel.obtenerUbicacionActual()
    }
}
