/*
 * Creates RegistrarVehiculoViewModel instances for ViewModelProvider, passing along the
 * application and the five values this factory was constructed with.
 */
package com.cysarix.socanextapp.ui.certificacion.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory para crear instancias de ViewModels con parámetros personalizados
 * Permite inyectar datos necesarios para la funcionalidad específica
 */
class RegistrarVehiculoViewModelFactory(
    private val application: Application,
    private val idProg: Int,
    private val idEnt: Int,
    private val idTaller: Int,
    private val idEva: Int,
    private val nomTaller: String
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked because of type erasure; the isAssignableFrom check guarantees it
     * succeeds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts RegistrarVehiculoViewModel itself or any supertype of it.
        if (modelClass.isAssignableFrom(RegistrarVehiculoViewModel::class.java)) {
            return RegistrarVehiculoViewModel(application, idProg, idEnt, idTaller, idEva, nomTaller) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
