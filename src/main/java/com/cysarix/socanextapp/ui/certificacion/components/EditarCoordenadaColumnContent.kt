/*
 * Lays out the coordinate edit screen as a fixed top bar, a scrolling middle column and a fixed
 * bottom bar, with a delete confirmation dialog beside them. The text fields only display values
 * from edicionState and pass every keystroke to the caller's callbacks, so the caller must update
 * that state for typing to appear. The footer can raise the local mostrarConfirmacionEliminar
 * flag, and the two action objects lower it. Only the confirm path goes on to call onEliminar.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.NoteAlt
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState

/**
 * Contenido principal del diálogo de edición: AppBar, cuerpo desplazable y footer.
 */
@Composable
internal fun EditarCoordenadaColumnContent(
    coordenada: TallerCoordenada,
    edicionState: EdicionCoordenadasState,
    onDismiss: () -> Unit,
    onAliasChange: (String) -> Unit,
    onRadioPermitidoChange: (String) -> Unit,
    onObservacionesChange: (String) -> Unit,
    onGuardar: () -> Unit,
    onEliminar: () -> Unit
) {
    // Held with remember so the flag survives recomposition, but it starts again at false whenever
    // this composable re-enters the composition.
    val mostrarConfirmacionEliminar = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primaryContainer
        ) {
            EditarCoordenadaAppBar(
                onDismiss = onDismiss
            )
        }

        // weight(1f) gives this column all the height left after the two bars, so the bars stay
        // fixed and only the fields scroll. verticalScroll comes before padding, so the padding
        // scrolls with the content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                EditarCoordenadaCardContent(coordenada = coordenada)
            }

            // Any blank alias, including one made only of spaces, marks the field as an error. The
            // Requerido hint shows whether or not the field is filled.
            OutlinedTextField(
                value = edicionState.alias,
                onValueChange = onAliasChange,
                label = { Text("Nombre/Alias") },
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = {
                    Icon(Icons.Default.Label, contentDescription = null)
                },
                supportingText = { Text("Requerido") },
                singleLine = true,
                isError = edicionState.alias.isBlank()
            )

            // The error check short-circuits, so toInt() runs only after toIntOrNull has parsed
            // the text. "abc" and "99999999999" (beyond Int) give null and an error, "0" and "-5"
            // fail the <= 0 test, and "25" passes. The Number keyboard is only a hint, so other
            // text can still arrive.
            OutlinedTextField(
                value = edicionState.radioPermitido,
                onValueChange = onRadioPermitidoChange,
                label = { Text("Radio Permitido") },
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = {
                    Icon(Icons.Default.SettingsInputAntenna, contentDescription = null)
                },
                supportingText = { Text("Distancia en metros") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = edicionState.radioPermitido.isBlank() ||
                        edicionState.radioPermitido.toIntOrNull() == null ||
                        edicionState.radioPermitido.toInt() <= 0
            )

            // The field is fixed at 120 dp tall with at most four lines. No error state is set, so
            // an empty value is accepted.
            OutlinedTextField(
                value = edicionState.observaciones,
                onValueChange = onObservacionesChange,
                label = { Text("Observaciones") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                leadingIcon = {
                    Icon(Icons.Default.NoteAlt, contentDescription = null)
                },
                supportingText = { Text("Opcional") },
                maxLines = 4
            )

            // The error card appears only while errorMessage is non-null and is gone on the next
            // recomposition after it is cleared.
            edicionState.errorMessage?.let { error ->
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Error,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.error,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = error,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // The value returned by EditarCoordenadaDialogContent is invoked at once inside this
        // Surface. It receives the shared flag, not onEliminar.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            // The delete button only opens the confirmation dialog; deletion waits for confirmation.
            EditarCoordenadaDialogContent(
                edicionState = edicionState,
                mostrarConfirmacionEliminar = mostrarConfirmacionEliminar,
                onGuardar = onGuardar,
                onDismiss = onDismiss
            )()
        }
    }

    // Shown only while the flag is true. Confirm lowers the flag and then calls onEliminar, while
    // cancel only lowers it.
    GaliaConfirmationDialog(
        show = mostrarConfirmacionEliminar.value,
        messageType = ConfirmationMessages.EliminarRegistro,
        onConfirm = ConfirmarEliminarAction(onEliminar, mostrarConfirmacionEliminar),
        onCancel = CancelarEliminarAction(mostrarConfirmacionEliminar)
    )
}
