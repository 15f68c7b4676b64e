package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Clase especializada para seleccionar una coordenada para gestión.
 */
class MenuCertificacionSeleccionarGestion(
    private val viewModel: CoordenadasViewModel
) : (TallerCoordenada) -> Unit {

    /**
     * The coordinate goes to the view model unchanged, so gestión selection depends only on it.
     */
    override fun invoke(coordenada: TallerCoordenada) {
        viewModel.seleccionarCoordenadaParaGestion(coordenada)
    }
}
