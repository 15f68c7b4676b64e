/*
 * Builds `CoordenadasViewModel` for a `ViewModelProvider`. From the given `Context` it creates two
 * repositories and two preference stores and passes them, with the context, to the constructor.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cysarix.socanextapp.data.UserPreferences
import com.cysarix.socanextapp.data.preferences.TallerUsagePreferences
import com.cysarix.socanextapp.data.repository.CoordenadasRepository
import com.cysarix.socanextapp.data.repository.TallerRepository

/**
 * Factory para crear CoordenadasViewModel con dependencias
 */
class CoordenadasViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The check below only proves `CoordenadasViewModel` is assignable to `T`, so the cast cannot
     * be verified by the compiler.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when `modelClass` is `CoordenadasViewModel` or any supertype of it.
        if (modelClass.isAssignableFrom(CoordenadasViewModel::class.java)) {
            // Each call creates fresh dependencies; the factory caches nothing.
            val coordenadasRepository = CoordenadasRepository(context)
            val tallerRepository = TallerRepository(context)
            val userPreferences = UserPreferences(context)
            val tallerPreferences = TallerUsagePreferences(context)
            return CoordenadasViewModel(
                coordenadasRepository,
                tallerRepository,
                userPreferences,
                tallerPreferences,
                context
            ) as T
        }
        // Any other requested class ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
