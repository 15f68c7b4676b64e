/*
 * Wraps the view model's coordinate rejection in a (TallerCoordenada) -> Unit, the counterpart of
 * the approval wrapper in this package.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Clase especializada para rechazar una coordenada.
 */
class MenuCertificacionRechazarCoordenada(
    private val viewModel: CoordenadasViewModel
) : (TallerCoordenada) -> Unit {

    override fun invoke(coordenada: TallerCoordenada) {
        viewModel.rechazarCoordenada(coordenada)
    }
}
