package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.CatalogoItem
import com.cysarix.socanextapp.data.models.Generacion
import com.cysarix.socanextapp.data.models.MarcaCilindro
import com.cysarix.socanextapp.data.models.MarcaRegulador
import com.cysarix.socanextapp.ui.certificacion.components.CilindroData
import com.cysarix.socanextapp.ui.certificacion.components.ReguladorData

// State completo para la pantalla (vehículo, placa, listas, catálogos, loading, error, diálogos)
data class VehiculosEquipoState(
    val idVeh: String = "",
    val placa: String = "",
    val cilindros: List<CilindroData> = emptyList(),
    val reguladores: List<ReguladorData> = emptyList(),
    val marcasCilindros: List<MarcaCilindro> = emptyList(),
    val marcasReguladores: List<MarcaRegulador> = emptyList(),
    val generaciones: List<Generacion> = emptyList(),
    val marcasVehiculos: List<CatalogoItem> = emptyList(),
    val tiposCombustible: List<CatalogoItem> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val showSuccessDialog: Boolean = false,
    val successMessage: String? = null,
    val showConfirmDialog: Boolean = false,
    val confirmMessage: String = "",
    val confirmAction: ConfirmAction? = null,
    val confirmCallback: () -> Unit = {}
)
