/*
 * Immutable screen state: a loading flag, optional error text and a device list, defaulting to
 * idle and empty.
 */
package com.cysarix.socanextapp.ibutton.ui.models

import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice

data class IButtonUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val iButtons: List<IButtonDevice> = emptyList()
)
