/*
 * Builds MenuConsultasViewModel for ViewModelProvider and wires it with its search repositories,
 * the iButton repository, the NFC manager and the application. The vehicle, cylinder and Simcom
 * repositories are built with no arguments, while the chip repository, iButton repository and NFC
 * manager are all obtained with the application.
 */
package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.data.repositories.ChipSearchRepository
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ui.consultas.repository.CilindroSearchRepository
import com.cysarix.socanextapp.ui.consultas.repository.SimcomVehiculoRepository
import com.cysarix.socanextapp.ui.consultas.repository.VehiculoSearchRepository

/**
 * Factory para crear instancias de MenuConsultasViewModel con el application context.
 */
class MenuConsultasViewModelFactory(
    private val application: Application
    ) : ViewModelProvider.Factory {

    /**
     * The cast to T at the return is guarded only by the assignability check below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself returns this
        // class.
        if (modelClass.isAssignableFrom(MenuConsultasViewModel::class.java)) {
            // Each create call constructs new repository objects.
            val vehiculoRepository = VehiculoSearchRepository()
            val cilindroRepository = CilindroSearchRepository()
            val chipRepository = ChipSearchRepository(application)
            val vehiculoSimcomRepository = SimcomVehiculoRepository()
            val iButtonRepository = IButtonRepository.createInstance(application)
            val nfcManager = NfcManager.getInstance(application)

            return MenuConsultasViewModel(
                vehiculoRepository,
                cilindroRepository,
                chipRepository,
                vehiculoSimcomRepository,
                iButtonRepository,
                nfcManager,
                application
            ) as T
        }
        // Thrown for every class that is not MenuConsultasViewModel or one of its supertypes.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
