/*
 * Builds the row content for the NFC read button as a RowScope lambda for a button's content slot.
 * The leading element depends only on isReadingNfc. The label checks availability first, then
 * whether NFC is enabled, then the reading flag. For example, unavailable NFC shows "NFC no
 * disponible" even while the spinner runs. The label turns bold only while reading.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the NFC read button; the label reflects NFC availability and reading state. */
internal fun SearchButtonsNfcContent(
    isReadingNfc: Boolean,
    isNfcAvailable: Boolean,
    isNfcEnabled: Boolean,
): @Composable RowScope.() -> Unit = {
    if (isReadingNfc) {
        // The spinner matches the NFC icon's 20 dp size, so the leading slot keeps the same size
        // whichever element is shown.
        CircularProgressIndicator(
            Modifier.size(20.dp),
            MaterialTheme.colorScheme.onTertiary,
            2.dp,
        )
    } else {
        Icon(Icons.Filled.Nfc, "Leer NFC", Modifier.size(20.dp))
    }
    Spacer(Modifier.width(12.dp))
    Text(
        if (!isNfcAvailable) {
            "NFC no disponible"
        } else if (!isNfcEnabled) {
            "Activar NFC"
        } else if (isReadingNfc) {
            "Acerque etiqueta NFC..."
        } else {
            "Leer etiqueta NFC"
        },
        style =
            MaterialTheme.typography.titleMedium.copy(
                fontWeight = if (isReadingNfc) FontWeight.Bold else FontWeight.SemiBold,
            ),
    )
}
