package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Tipo de chip disponible
 */
data class ChipType(
    val id: Int,
    val nombre: String // "QR", "NFC", "iButton"
)
