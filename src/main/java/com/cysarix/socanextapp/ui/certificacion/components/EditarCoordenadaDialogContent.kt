/*
 * Draws the action buttons of a dialog for editing coordinates, as a composable function object.
 * The class captures the editing state, a shared delete-confirmation flag and two callbacks, and
 * invoke() turns them into three full-width buttons. Save calls onGuardar and cancel calls
 * onDismiss. Delete only sets the shared flag to true, so the owner of that MutableState decides
 * what confirmation appears and resets it. While isLoading is true, delete and cancel are
 * disabled.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState

internal class EditarCoordenadaDialogContent(
    private val edicionState: EdicionCoordenadasState,
    private val mostrarConfirmacionEliminar: MutableState<Boolean>,
    private val onGuardar: () -> Unit,
    private val onDismiss: () -> Unit
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.Companion.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Save is enabled only when isLoading is false, alias has non-whitespace text and
            // radioPermitido parses as a positive Int. Because && short-circuits, toIntOrNull
            // rules out unparsable text before toInt runs. For example, "15" enables the button,
            // while "0", "-3", "abc" and " 5" disable it; with " 5", toIntOrNull returns null
            // because of the leading space.
            Button(
                onClick = onGuardar,
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = !edicionState.isLoading &&
                        edicionState.alias.isNotBlank() &&
                        edicionState.radioPermitido.isNotBlank() &&
                        edicionState.radioPermitido.toIntOrNull() != null &&
                        edicionState.radioPermitido.toInt() > 0
            ) {
                // The spinner and the icon share the 20.dp size and 8.dp spacer, so the label
                // keeps its position when isLoading toggles.
                if (edicionState.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.Companion.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.Companion.width(8.dp))
                } else {
                    Icon(
                        imageVector = Icons.Default.Save,
                        contentDescription = null,
                        modifier = Modifier.Companion.size(20.dp)
                    )
                    Spacer(modifier = Modifier.Companion.width(8.dp))
                }
                Text("Guardar Cambios")
            }

            // No deletion happens here: the click only raises the shared flag, which this class
            // sets but never clears.
            OutlinedButton(
                onClick = { mostrarConfirmacionEliminar.value = true },
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = !edicionState.isLoading,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                )
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                    modifier = Modifier.Companion.size(20.dp)
                )
                Spacer(modifier = Modifier.Companion.width(8.dp))
                Text("Eliminar Coordenadas")
            }

            // Dismissing through this button is blocked while isLoading is true, the same rule the
            // delete button follows.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = !edicionState.isLoading
            ) {
                Text("Cancelar")
            }
        }
    }
}
