package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerConCoordenadas

/**
 * Clase especializada para mostrar el diálogo de registro.
 */
class MenuCertificacionMostrarDialogoRegistrar(
    private val viewModel: CoordenadasViewModel,
    private val taller: TallerConCoordenadas
) : () -> Unit {

    /**
     * The taller is fixed when this is built, so every call opens the dialog for that same taller.
     */
    override fun invoke() {
        viewModel.mostrarDialogoRegistrar(taller)
    }
}
