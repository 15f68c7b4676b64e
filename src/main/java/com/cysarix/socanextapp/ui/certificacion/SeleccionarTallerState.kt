/*
 * Immutable state holding talleres, a separate filteredTalleres list, searchQuery, loading and
 * error status, and three ids defaulting to 0; copies replace it rather than mutating it.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerInfo

data class SeleccionarTallerState(
    val talleres: List<TallerInfo> = emptyList(),
    val filteredTalleres: List<TallerInfo> = emptyList(),
    val searchQuery: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val userId: Int = 0,
    val entityId: Int = 0,
    val roleId: Int = 0
)
