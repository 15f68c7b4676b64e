/*
 * Holds the immutable search screen state. It covers the query and search type, progress and
 * errors, iButton reading with its USB diagnostic, and NFC reading. Changes are made by copying
 * with new field values.
 */
package com.cysarix.socanextapp.ui.consultas.models

import com.cysarix.socanextapp.NfcReadResult

/**
 * By default the type is "Vehiculo", the text is empty, the panel is expanded, and no reader is
 * active or available.
 */
data class SearchState(
    val selectedSearchType: String = "Vehiculo",
    val searchText: String = "",
    val isDropdownExpanded: Boolean = false,
    val showDevelopmentDialog: Boolean = false,
    val isSearching: Boolean = false,
    val searchError: String? = null,
    val isSearchPanelExpanded: Boolean = true,

    // Estados para lectura iButton
    val isReadingIButton: Boolean = false,
    val iButtonDeviceCount: Int = 0,
    val iButtonDeviceList: List<Pair<ByteArray, String>> = emptyList(),
    val iButtonError: String? = null,
    val isUsbDiagnosticSuccessful: Boolean = false,

    // Estados para lectura NFC
    val isNfcAvailable: Boolean = false,
    val isNfcEnabled: Boolean = false,
    val isReadingNfc: Boolean = false,
    val nfcError: String? = null,
    val lastNfcReadId: String? = null,
    val nfcReadAttemptResult: NfcReadResult? = null,
)
