/*
 * Shows the search form inside a card whose header collapses or expands it. The card keeps no
 * state of its own: expansion, dropdown state, selected type and text all arrive as parameters,
 * and every change goes out through a callback. The caller must store each new value and pass it
 * back before the card changes. The header routes two different taps: the title area goes to
 * onTitleClick and the trailing button goes to the expand toggle. The form body is built by
 * modernSearchCardContent and is shown only while isExpanded is true.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.ui.consultas.models.SearchOption

/**
 * Search card: a header that collapses or expands the form, and the form itself
 * (modernSearchCardContent). While collapsed with results shown, the header says how to search
 * again.
 */
@Composable
fun ModernSearchCard(
    selectedSearchType: String,
    searchText: String,
    isDropdownExpanded: Boolean,
    searchOptions: List<SearchOption>,
    isExpanded: Boolean,
    hasResults: Boolean,
    fuenteDatos: String,
    onSearchTypeChange: (String) -> Unit,
    onSearchTextChange: (String) -> Unit,
    onDropdownExpandedChange: (Boolean) -> Unit,
    onSearchClick: () -> Unit,
    onIButtonClick: () -> Unit = ModernSearchCardEmptyAction,
    onDiagnosticClick: () -> Unit = ModernSearchCardEmptyAction,
    onNfcClick: () -> Unit = ModernSearchCardEmptyAction,
    onExpandedChange: (Boolean) -> Unit,
    onTitleClick: () -> Unit = ModernSearchCardEmptyAction,
    isReadingIButton: Boolean = false,
    iButtonError: String? = null,
    isUsbDiagnosticSuccessful: Boolean = false,
    isNfcAvailable: Boolean = false,
    isNfcEnabled: Boolean = false,
    isReadingNfc: Boolean = false,
    nfcError: String? = null,
) {
    // An elevation of 8.dp sets this card above the result cards, which ResultCard draws at 4.dp.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the title column all the width left between the icon and the
                // toggle button, so the whole middle of the header is the tap target for
                // onTitleClick.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = modernSearchCardTitleClick(onTitleClick))
                ) {
                    Text(
                        text = "Búsqueda",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    // The hint shows only when both conditions hold. Collapsed with results shows
                    // the hint; expanded, or collapsed with no results, shows the title alone.
                    if (!isExpanded && hasResults) {
                        Text(
                            text = "Toque para una nueva búsqueda",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // The click handler and the icon both come from helpers given isExpanded, so they
                // reflect whatever value the caller last passed in.
                IconButton(
                    onClick = modernSearchCardExpandToggle(onExpandedChange, isExpanded),
                    content = modernSearchCardExpandIcon(isExpanded)
                )
            }
            // AnimatedVisibility removes the form from composition once the exit animation ends,
            // so none of the form's fields or buttons are composed while the card is collapsed.
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                Column(
                    modifier = Modifier.padding(top = 20.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Arguments are positional and in a different order from this function's own
                    // parameters. Many share a type (Boolean, String? or () -> Unit), so a reorder
                    // in either signature would still compile while sending values to the wrong
                    // slots. The returned content is then invoked with the AnimatedVisibility
                    // scope.
                    modernSearchCardContent(
                        fuenteDatos,
                        selectedSearchType,
                        isDropdownExpanded,
                        searchOptions,
                        onSearchTypeChange,
                        onSearchTextChange,
                        onDropdownExpandedChange,
                        searchText,
                        onSearchClick,
                        onIButtonClick,
                        onNfcClick,
                        onDiagnosticClick,
                        isReadingIButton,
                        isNfcAvailable,
                        isNfcEnabled,
                        isReadingNfc,
                        iButtonError,
                        nfcError,
                        isUsbDiagnosticSuccessful
                    )(this@AnimatedVisibility)
                }
            }
        }
    }
}
