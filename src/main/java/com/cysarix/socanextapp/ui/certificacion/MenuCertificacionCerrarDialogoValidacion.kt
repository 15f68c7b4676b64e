package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

/**
 * Clase especializada para cerrar el diálogo de validación de coordenadas.
 */
class MenuCertificacionCerrarDialogoValidacion(
    private val viewModel: CoordenadasViewModel
) : () -> Unit {

    override fun invoke() {
        // This uses the same tag as the other certificación actions, so the logs can be filtered
        // together.
        Log.d("MenuCertificacionActivity", "Cerrando diálogo de validación")
        viewModel.cerrarDialogoValidacion()
    }
}
