/*
 * Wraps the view model's coordinate approval in a (TallerCoordenada) -> Unit, so it can be passed
 * anywhere that function type is expected.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Clase especializada para aprobar una coordenada.
 */
class MenuCertificacionAprobarCoordenada(
    private val viewModel: CoordenadasViewModel
) : (TallerCoordenada) -> Unit {

    override fun invoke(coordenada: TallerCoordenada) {
        viewModel.aprobarCoordenada(coordenada)
    }
}
