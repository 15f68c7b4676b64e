/*
 * Logs the alias of the coordinate to edit, then asks the view model to open the edit dialog for
 * that coordinate.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.util.Log

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Clase especializada para editar una coordenada.
 */
class MenuCertificacionEditarCoordenada(
    private val viewModel: CoordenadasViewModel
) : (TallerCoordenada) -> Unit {

    override fun invoke(coordenada: TallerCoordenada) {
        Log.d("MenuCertificacionActivity", "Editar coordenada: ${coordenada.alias}")
        viewModel.mostrarDialogoEditar(coordenada)
    }
}
