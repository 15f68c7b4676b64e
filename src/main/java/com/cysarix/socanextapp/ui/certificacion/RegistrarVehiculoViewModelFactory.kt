package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cysarix.socanextapp.ui.certificacion.viewmodel.RegistrarVehiculoViewModel

/**
 * Factory para crear instancias de RegistrarVehiculoViewModel con parámetros
 */
class RegistrarVehiculoViewModelFactory(
    private val application: Application,
    private val idProg: Int,
    private val idEnt: Int, 
    private val idTaller: Int,
    private val idEva: Int,
    private val nomTaller: String
) : ViewModelProvider.Factory {
    
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every instance gets the same ids and workshop name fixed at construction.
        if (modelClass.isAssignableFrom(RegistrarVehiculoViewModel::class.java)) {
            return RegistrarVehiculoViewModel(application, idProg, idEnt, idTaller, idEva, nomTaller) as T
        }
        // Any other ViewModel class raises IllegalArgumentException instead of being built.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
