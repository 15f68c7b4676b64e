/*
 * Full-width button that triggers chip assignment and shows a small spinner in place of its label
 * while a request runs.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Botón que envía la asignación; muestra un indicador mientras isLoading. */
@Composable
fun AssignChipButton(
    isLoading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The button is disabled during loading even when enabled is true, so onClick cannot fire
    // again while an assignment is in progress.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = modifier.fillMaxWidth()
    ) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.onPrimary)
        } else {
            Text("Asignar chip")
        }
    }
}
