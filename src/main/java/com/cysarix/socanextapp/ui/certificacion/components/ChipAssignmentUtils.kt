/*
 * Compose helpers for the chip-assignment screens: one modifier rotates content only when a flag
 * is set, and one function maps a chip type name to a Material icon.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector

/** Extensión para rotación condicional */
fun Modifier.rotateIf(condition: Boolean, degrees: Float): Modifier {
    // A false condition returns the chain unchanged, so no graphics layer is added.
    return if (condition) graphicsLayer(rotationZ = degrees) else this
}

/** 
 * Obtiene el icono apropiado según el tipo de chip
 */
@Composable
fun getChipTypeIcon(chipTypeName: String): ImageVector {
    // Matching ignores case, so "nfc" also gives the NFC icon; any unlisted name falls back to
    // Build.
    return when (chipTypeName.uppercase()) {
        "NFC" -> Icons.Default.Nfc
        "QR" -> Icons.Default.QrCode
        "IBUTTON" -> Icons.Default.TouchApp
        else -> Icons.Default.Build
    }
}
