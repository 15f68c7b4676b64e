/*
 * Immutable values for the ID-ROM test screen; each field has a default, so a no-argument
 * IdRomTestState() starts disconnected, not reading, with zero devices and empty chip and error
 * texts.
 */
package com.cysarix.socanextapp.ui.idromtest

data class IdRomTestState(
    val idChip: String = "",
    val isReadingIButton: Boolean = false,
    val iButtonDeviceCount: Int = 0,
    val errorMessage: String = "",
    val iButtonError: String = "",
    // Campos para el estado unificado de iButton
    val connectionState: String = "DISCONNECTED",
    val lastReadTime: String = "",
    val detailedConnectionMessage: String = "No se detecta la interfaz USB DS2490"
)
