/*
 * Builds TallerCoordenadasViewModel for ViewModelProvider, giving each instance a new
 * CoordenadasRepository and UserPreferences made from the supplied Context.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.repository.CoordenadasRepository

class TallerCoordenadasViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts requests for a supertype such as ViewModel itself, so the
        // cast below holds for those too.
        if (modelClass.isAssignableFrom(TallerCoordenadasViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TallerCoordenadasViewModel(
                coordenadasRepository = CoordenadasRepository(context),
                userPreferences = UserPreferences(context)
            ) as T
        }
        // Any unrelated class is rejected here instead of returning a wrongly typed instance.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
