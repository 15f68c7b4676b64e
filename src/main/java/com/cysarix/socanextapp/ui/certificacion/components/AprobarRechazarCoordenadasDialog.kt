/*
 * Shows one coordinate's alias, state and position, and lets the user approve it or reject it with
 * a reason. The typed reason lives only inside this dialog and leaves through onRechazar. Neither
 * button closes the dialog itself, so the caller must stop showing it after handling onAprobar or
 * onRechazar.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.EstadoCoordenada
import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Gestión de una coordenada: aprobar una pendiente, o rechazarla (anularla si está aprobada) con
 * un motivo.
 */
@Composable
fun AprobarRechazarCoordenadasDialog(
    coordenada: TallerCoordenada,
    onDismiss: () -> Unit,
    onAprobar: (TallerCoordenada) -> Unit,
    onRechazar: (TallerCoordenada, String) -> Unit
) {
    // The reason is remembered without a key, so it is not cleared if a different coordenada is
    // passed while the dialog stays open. It starts empty only when the dialog enters composition
    // again.
    var motivo by remember { mutableStateOf("") }
    // aprobada switches the field label and the second button between annulment and rejection
    // wording; the same onRechazar callback serves both cases.
    val aprobada = coordenada.isAprobadaYActiva
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("Gestionar coordenada") },
        text = {
            Column {
                Text("${coordenada.alias ?: "Sin alias"} (${coordenada.estadoCoordenada.displayName})")
                Text("Lat: ${coordenada.latitud}  Lng: ${coordenada.longitud}")
                OutlinedTextField(
                    value = motivo,
                    onValueChange = { motivo = it },
                    label = { Text(if (aprobada) "Motivo de anulación" else "Motivo de rechazo") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            Row {
                // The approve button appears only for PENDIENTE coordinates; every other state
                // shows just the reject or annul button.
                if (coordenada.estadoCoordenada == EstadoCoordenada.PENDIENTE) {
                    TextButton(onClick = { onAprobar(coordenada) }) { Text("Aprobar") }
                }
                // The reason is passed exactly as typed, even when it is empty; any check on it is
                // left to the caller.
                TextButton(onClick = { onRechazar(coordenada, motivo) }) { Text(if (aprobada) "Anular" else "Rechazar") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
