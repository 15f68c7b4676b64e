package com.cysarix.socanextapp.ui.certificacion.models

import com.cysarix.socanextapp.data.models.CatalogoItem

/**
 * Estado de la pantalla de registro de vehículo
 */
data class RegistrarVehiculoState(
    // Campos del formulario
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

    // Catálogos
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

    // Estados de dropdowns
    val marcasExpanded: Boolean = false,
    val tiposCombustibleExpanded: Boolean = false,
    val sistemasAlimentacionExpanded: Boolean = false,
    val tiposInspeccionExpanded: Boolean = false,

    // Estados de UI
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,

    // Estados de navegación
    val registroExitoso: Boolean = false,
    val navegar: Boolean = false,
    val idVehRegistrado: String = "",
    val idProg: Int = 0,
    val idEnt: Int = 0,
    val idTaller: Int = 0,
    val idEva: Int = 0,
    val nombreTaller: String = ""
)
