/*
 * Builds the row content for the search button as a RowScope lambda for a button's content slot.
 * The label gives isSearching priority. Next it checks for an exact, case-sensitive match of
 * fuenteDatos against "sicom". Otherwise it interpolates the selected type, so a type of "Placa"
 * yields "Buscar Placa".
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the search button; the label depends on the data source and the selected search type. */
internal fun SearchButtonsSearchContent(
    isSearching: Boolean,
    fuenteDatos: String,
    selectedSearchType: String,
): @Composable RowScope.() -> Unit = {
    if (isSearching) {
        // The spinner and the search icon share the 20 dp size, so only the label text changes the
        // row's width between states.
        CircularProgressIndicator(
            Modifier.size(20.dp),
            MaterialTheme.colorScheme.onPrimary,
            2.dp,
        )
    } else {
        Icon(Icons.Filled.Search, "Buscar", Modifier.size(20.dp))
    }
    Spacer(Modifier.width(12.dp))
    Text(
        if (isSearching) {
            "Buscando..."
        } else if (fuenteDatos == "sicom") {
            "Buscar en SICOM"
        } else {
            "Buscar $selectedSearchType"
        },
        style =
            MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
    )
}
