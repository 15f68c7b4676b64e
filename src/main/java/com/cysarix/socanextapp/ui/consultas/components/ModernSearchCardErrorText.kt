/*
 * Returns a ColumnScope lambda that shows the given NFC error message as padded body text. It is
 * coloured for an error container, so it is meant to sit inside one.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun modernSearchCardErrorText(nfcError: String): @Composable ColumnScope.() -> Unit = {
    Text(
        text = nfcError,
        modifier = Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
        style = MaterialTheme.typography.bodyMedium
    )
}
