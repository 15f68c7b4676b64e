/*
 * Single-argument callback that hands the chosen coordinate to the view model's
 * seleccionarCoordenadaParaValidacion, so screens need no direct view-model reference.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Clase especializada para seleccionar una coordenada para validar.
 */
class MenuCertificacionSeleccionarValidacion(
    private val viewModel: CoordenadasViewModel
) : (TallerCoordenada) -> Unit {

    override fun invoke(coordenada: TallerCoordenada) {
        viewModel.seleccionarCoordenadaParaValidacion(coordenada)
    }
}
