package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.CatalogoItem

/**
 * Immutable screen state, so every change means a new copy. Each selection is held twice, as an id
 * and its display text. The defaults 0 and "" match no catalog entry, because the built-in lists
 * number from 1. Brands and fuel types start empty, unlike the fixed feed-system and inspection
 * lists.
 */
data class RegistrarVehiculoState(
    val placa: String = "",
    val vin: String = "",
    val idMarca: Int = 0,
    val marcaSeleccionada: String = "",
    val idTipoCombustible: Int = 0,
    val tipoCombustibleSeleccionado: String = "",
    val idSistemaAlimentacion: Int = 0,
    val sistemaAlimentacionSeleccionado: String = "",
    val modelo: String = "",
    val linea: String = "",
    val idTipoInspeccion: Int = 0,
    val tipoInspeccionSeleccionado: String = "",
    val marcas: List<CatalogoItem> = emptyList(),
    val tiposCombustible: List<CatalogoItem> = emptyList(),
    val sistemasAlimentacion: List<CatalogoItem> = listOf(
        CatalogoItem(1, "TIPO I (CARBURADOR)"),
        CatalogoItem(2, "TIPO II (INYECCIÓN ELECTRONICA)")
    ),
    val tiposInspeccion: List<CatalogoItem> = listOf(
        CatalogoItem(1, "CONVERSION"),
        CatalogoItem(2, "REVISION ANUAL"),
        CatalogoItem(3, "ANUAL CON CAMBIO DE COMPONENTE")
    ),
    // Expansión de dropdowns
    val marcasExpanded: Boolean = false,
    val tiposCombustibleExpanded: Boolean = false,
    val sistemasAlimentacionExpanded: Boolean = false,
    val tiposInspeccionExpanded: Boolean = false,
    // Estados
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val registroExitoso: Boolean = false,
    val idVehRegistrado: String = "",
    val idProg: Int = 0,
    val idEnt: Int = 0,
    val idTaller: Int = 0,
    val idEva: Int = 0,
    val nombreTaller: String = ""
)
