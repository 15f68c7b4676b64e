package com.cysarix.socanextapp.ui.certificacion.components

import com.cysarix.socanextapp.data.models.ChipType
import kotlin.Pair

/**
 * Estado consolidado del proceso de asignación de chip
 */
data class ChipAssignmentState(
    // Placa
    val placa: String = "",
    val placaValidada: Boolean = false,
    val isValidatingPlaca: Boolean = false,
    val vehiculoInfo: String? = null,
    
    // Tipos de chip disponibles
    val chipTypes: List<ChipType> = emptyList(),
    val selectedChipType: ChipType? = null,
    
    // ID del chip
    val chipId: String = "",
    
    // Estados de carga
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    
    // iButton
    val isReadingIButton: Boolean = false,
    val iButtonDeviceCount: Int = 0,
    val iButtonDeviceList: List<Pair<ByteArray, String>> = emptyList(),
    
    // NFC
    val isNfcAvailable: Boolean = false,
    val isNfcEnabled: Boolean = false,
    val isReadingNfc: Boolean = false
)
