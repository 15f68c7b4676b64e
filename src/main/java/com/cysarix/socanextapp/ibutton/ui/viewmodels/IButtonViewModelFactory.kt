/*
 * Supplies IButtonViewModel to a ViewModelProvider, but hands out one process-wide instance rather
 * than a fresh one per owner. The first request builds the USB manager, config manager, cache,
 * metrics and validator, wires them into a repository and wraps that in the view model. Later
 * requests reuse it until clearInstance resets the field.
 */
package com.cysarix.socanextapp.ibutton.ui.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cysarix.socanextapp.ibutton.core.IButtonConfigManager
import com.cysarix.socanextapp.ibutton.core.IButtonRepository
import com.cysarix.socanextapp.ibutton.hardware.UsbDeviceManager
import com.cysarix.socanextapp.ibutton.utils.IButtonCache
import com.cysarix.socanextapp.ibutton.utils.IButtonMetrics
import com.cysarix.socanextapp.ibutton.utils.IButtonValidator

class IButtonViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts IButtonViewModel or any supertype of it; any other class throws.
        if (modelClass.isAssignableFrom(IButtonViewModel::class.java)) {
            val viewModel = getInstance(context)
            return viewModel as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    companion object {
        @Volatile
        private var instance: IButtonViewModel? = null

        fun getInstance(context: Context): IButtonViewModel {
            // Double-checked locking: the volatile read skips the lock once the field is set, and
            // the second check inside synchronized stops two threads from building two view
            // models.
            return instance ?: synchronized(this) {
                instance ?: createViewModel(context).also { instance = it }
            }
        }

        private fun createViewModel(context: Context): IButtonViewModel {
            val usbManager = UsbDeviceManager(context)
            val configManager = IButtonConfigManager(context)
            val cache = IButtonCache()
            val metrics = IButtonMetrics()
            val validator = IButtonValidator()

            val repository = IButtonRepository(
                context = context,
                usbDeviceManager = usbManager,
                configManager = configManager,
                cache = cache,
                metrics = metrics,
                validator = validator
            )

            return IButtonViewModel(repository)
        }

        // Метод для очистки instance
        fun clearInstance() {
            // After this, the next getInstance call builds a new view model from the context
            // passed to that call.
            instance = null
        }
    }
}
