/*
 * Gives ViewModelProvider a way to build SeleccionarTallerViewModel with the Application, and
 * throws IllegalArgumentException for any other requested class.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SeleccionarTallerViewModelFactory(
    private val application: Application,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype request.
        if (modelClass.isAssignableFrom(SeleccionarTallerViewModel::class.java)) {
            return SeleccionarTallerViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
