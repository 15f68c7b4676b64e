/*
 * Immutable snapshot of the workshop coordinates screen: a loading flag, the workshop name,
 * coordinates split into approved, pending and rejected lists, optional error or success text, and
 * flags with targets for the manage and edit dialogs.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Defaults describe an idle, empty screen; as a data class, updates go through copy(), which keeps
 * every unnamed field.
 */
data class TallerCoordenadasUiState(
    val isLoading: Boolean = false,
    val nombreTaller: String = "",
    val coordenadasAprobadas: List<TallerCoordenada> = emptyList(),
    val coordenadasPendientes: List<TallerCoordenada> = emptyList(),
    val coordenadasRechazadas: List<TallerCoordenada> = emptyList(),
    val coordenadaSeleccionada: TallerCoordenada? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val mostrarDialogoGestionCoordenadas: Boolean = false,
    val coordenadaParaGestionar: TallerCoordenada? = null,
    // Estados para el diálogo de edición
    val mostrarDialogoEditar: Boolean = false,
    val coordenadaParaEditar: TallerCoordenada? = null
)
