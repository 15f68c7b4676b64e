package com.cysarix.socanextapp.ui.certificacion.coordenadas.state

import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Estado UI para la pantalla de coordenadas de talleres
 */
data class CoordenadasUiState(
    val isLoading: Boolean = false,
    val talleres: List<TallerConCoordenadas> = emptyList(),
    val tallerSeleccionado: TallerConCoordenadas? = null,
    val coordenadasSeleccionadas: TallerCoordenada? = null,
    val mostrarDialogoRegistrar: Boolean = false,
    val tallerParaRegistrar: TallerConCoordenadas? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val puedeAsignarChip: Boolean = false,
    val mostrandoListaTalleres: Boolean = true,
    val coordenadasTaller: List<TallerCoordenada> = emptyList(),
    val coordenadaSeleccionada: TallerCoordenada? = null,
    val mostrarDialogoValidacionUbicacion: Boolean = false,
    val coordenadaParaValidar: TallerCoordenada? = null,
    val mostrarDialogoGestionCoordenadas: Boolean = false,
    val coordenadaParaGestionar: TallerCoordenada? = null,
    val mostrarDialogoEditar: Boolean = false,
    val coordenadaParaEditar: TallerCoordenada? = null,
    val mostrarDialogoExito: Boolean = false,
    val mensajeExito: String? = null,
    val searchText: String = "",
    val talleresFiltrados: List<TallerConCoordenadas> = emptyList(),
    val isSearchActive: Boolean = false,
    val seleccionHabilitada: Boolean = true,
    val seleccionHabilitadaValidar: Boolean = false,
    val coordenadaSeleccionadaParaAsignacion: TallerCoordenada? = null
)
