/*
 * Builds the expandable body of the search card as a composable lambda run inside an
 * AnimatedVisibilityScope. It stacks four things in a left-aligned column with 20 dp gaps: the
 * search type selector, the text field, the search buttons and any error cards. The caller holds
 * all state, and every user action goes back out through the callbacks. When fuenteDatos is
 * "sicom", the selector is hidden and the text field and buttons both get "Vehiculo" as the search
 * type, whatever selectedSearchType holds.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.ui.consultas.models.SearchOption

/**
 * Returns a lambda instead of drawing directly, so the card can pass it as animated content. The
 * parameters are captured when the lambda is created, so callers must build it again to show new
 * state.
 */
internal fun modernSearchCardContent(
    fuenteDatos: String,
    selectedSearchType: String,
    isDropdownExpanded: Boolean,
    searchOptions: List<SearchOption>,
    onSearchTypeChange: (String) -> Unit,
    onSearchTextChange: (String) -> Unit,
    onDropdownExpandedChange: (Boolean) -> Unit,
    searchText: String,
    onSearchClick: () -> Unit,
    onIButtonClick: () -> Unit,
    onNfcClick: () -> Unit,
    onDiagnosticClick: () -> Unit,
    isReadingIButton: Boolean,
    isNfcAvailable: Boolean,
    isNfcEnabled: Boolean,
    isReadingNfc: Boolean,
    iButtonError: String?,
    nfcError: String?,
    isUsbDiagnosticSuccessful: Boolean
): @Composable AnimatedVisibilityScope.() -> Unit = {
    // Contenido expandible
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Selector de tipo de búsqueda (oculto para SICOM)
        if (fuenteDatos != "sicom") {
            // Outside "sicom" the selector gets both the type callback and the text callback, so a
            // type change can also act on the search text.
            SearchTypeSelector(
                selectedSearchType = selectedSearchType,
                isDropdownExpanded = isDropdownExpanded,
                searchOptions = searchOptions,
                onSearchTypeChange = onSearchTypeChange,
                onSearchTextChange = onSearchTextChange,
                onDropdownExpandedChange = onDropdownExpandedChange
            )
        }
        
        // Campo de texto para la búsqueda
        SearchTextField(
            selectedSearchType = if (fuenteDatos == "sicom") "Vehiculo" else selectedSearchType,
            searchText = searchText,
            onSearchTextChange = onSearchTextChange,
            fuenteDatos = fuenteDatos
        )
        
        // Botones principales de búsqueda
        val effectiveSearchType = if (fuenteDatos == "sicom") "Vehiculo" else selectedSearchType
        // The button row gets the same effective type as the text field, so both follow the
        // "sicom" override. isSearching is fixed at false here.
        SearchButtons(
            selectedSearchType = effectiveSearchType,
            searchText = searchText,
            isSearching = false,
            onSearchClick = onSearchClick,
            onIButtonClick = onIButtonClick,
            onNfcClick = onNfcClick,
            onDiagnosticClick = onDiagnosticClick,
            isReadingIButton = isReadingIButton,
            isNfcAvailable = isNfcAvailable,
            isNfcEnabled = isNfcEnabled,
            isReadingNfc = isReadingNfc,
            fuenteDatos = fuenteDatos
        )
        
        // Mostrar errores si los hay
        iButtonError?.let { error ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (error.startsWith("DIAGNÓSTICO USB:") && isUsbDiagnosticSuccessful) {
                        // Green only when both conditions hold. For example, "DIAGNÓSTICO USB: ok"
                        // with isUsbDiagnosticSuccessful false still gets the error container, and
                        // so does a successful flag on any other message.
                        Color(0xFF4CAF50).copy(alpha = 0.1f) // Verde claro para diagnóstico USB exitoso
                    } else {
                        MaterialTheme.colorScheme.errorContainer
                    }
                )
            ) {
                Text(
                    text = error,
                    modifier = Modifier.padding(12.dp),
                    color = if (error.startsWith("DIAGNÓSTICO USB:") && isUsbDiagnosticSuccessful) {
                        Color(0xFF2E7D32) // Verde para diagnóstico USB exitoso
                    } else {
                        MaterialTheme.colorScheme.onErrorContainer
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        
        // The NFC error always uses error colours and has no success case. If both errors are set,
        // two cards show, with the iButton card first.
        nfcError?.let { error ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                Text(
                    text = error,
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
