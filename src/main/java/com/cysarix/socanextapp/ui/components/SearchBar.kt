/*
 * Wraps an outlined text field as a single-line search input whose text is held by the caller.
 */
package com.cysarix.socanextapp.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Campo de búsqueda con icono; la X limpia el texto a través de onSearchClose.
 */
@Composable
fun SearchBar(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    onSearchClose: () -> Unit = {}
) {
    // The caller's modifier is applied first and fillMaxWidth is appended, so the field always
    // fills the width it is offered.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // The clear button exists only while value is non-empty. With the default no-op
                // onSearchClose it does nothing, and clearing needs the caller to reset value.
                IconButton(onClick = onSearchClose) {
                    Icon(Icons.Default.Close, contentDescription = "Limpiar búsqueda")
                }
            }
        },
        singleLine = true
    )
}
