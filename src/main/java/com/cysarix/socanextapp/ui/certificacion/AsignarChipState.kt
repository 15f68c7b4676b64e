/*
 * Immutable state for assigning a chip to a vehicle: plate validation and vehicle data, chip ID
 * and type selection, progress flags, result messages, and USB iButton and NFC reading status.
 */
package com.cysarix.socanextapp.ui.certificacion

import android.hardware.usb.UsbDevice
import com.cysarix.socanextapp.data.models.ChipType

/**
 * Defaults give the starting state: nothing validated or selected, an empty chip ID, every
 * progress flag false, and NFC reported unavailable. As a data class, it is updated through
 * copy(), which yields a new instance.
 */
data class AsignarChipState(
    val placa: String = "",
    val placaValidada: Boolean = false,
    val vehiculoId: Int? = null,
    val vehiculoInfo: String? = null,
    val idInspeccionAbierta: Int? = null,
    val chipId: String = "",
    val chipTypes: List<ChipType> = emptyList(),
    val selectedChipType: ChipType? = null,
    val isLoading: Boolean = false,
    val isValidatingPlaca: Boolean = false,
    val isAssigning: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val usbDevices: List<UsbDevice> = emptyList(),
    val isReadingIButton: Boolean = false,
    val iButtonDeviceCount: Int = 0,
    val iButtonDeviceList: List<Pair<ByteArray, String>> = emptyList(),
    val isNfcAvailable: Boolean = false,
    val isNfcEnabled: Boolean = false,
    val isReadingNfc: Boolean = false,
    val showChipTypesLoadedToast: Boolean = false,
    val cargarDesdeLocal: Boolean = true, // Cargar desde local por defecto
    val asignacionExitosa: Boolean = false, // Indica si la asignación fue exitosa
    val tallerId: Int = 0
)
