package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.ui.ventas.VentaChipsState

internal class ErrorMessageText(private val state: State<VentaChipsState>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Reads errorMessage during composition, so the text follows every state update.
        Text(
            text = state.value.errorMessage,
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
