package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.cysarix.socanextapp.ui.consultas.models.SearchOption

/** Leading icon of the search type field: the icon of the selected option, if any. */
internal fun SearchTypeSelectorIcon(
    searchOptions: List<SearchOption>,
    selectedSearchType: String,
): @Composable () -> Unit = {
    val option = searchOptions.firstOrNull { it.name == selectedSearchType }
    option?.let {
        // Nothing is drawn when no option's name equals selectedSearchType, and the first match
        // wins. The icon is decorative, so it has no description.
        Icon(
            imageVector = it.icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
