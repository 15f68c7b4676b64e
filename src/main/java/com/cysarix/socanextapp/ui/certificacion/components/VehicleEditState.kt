package com.cysarix.socanextapp.ui.certificacion.components

// Data class para manejar el estado de edición de vehículos
data class VehicleEditState(
    val placa: String = "",
    val vin: String = "",
    val modelo: String = "",
    val linea: String = "",
    val idMarca: Int = 0,
    val marcaSeleccionada: String = "",
    val idTipoCombustible: Int = 0,
    val tipoCombustibleSeleccionado: String = "",
    val isLoading: Boolean = false,
    val error: String = "",
    val isExpanded: Boolean = false,
    val marcasExpanded: Boolean = false,
    val tiposCombustibleExpanded: Boolean = false,
    val isModified: Boolean = false,
    val isSaved: Boolean = false
)
