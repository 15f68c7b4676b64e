/*
 * Full-screen editor for one coordinate. EditarCoordenadaDialog opens a dialog without the
 * platform's default width, fills it with a Surface, and hands the coordinate, the editing state
 * and every callback to EditarCoordenadaColumnContent. It holds no state of its own: field values
 * come from edicionState and each edit goes out through a callback. EditarCoordenadaAppBar draws a
 * close bar, and EditarCoordenadaCardContent draws a summary of the coordinate.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cysarix.socanextapp.data.models.TallerCoordenada
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.EdicionCoordenadasState

/**
 * Diálogo a pantalla completa para editar alias, radio permitido y observaciones de una
 * coordenada, o eliminarla tras confirmar.
 */
@Composable
fun EditarCoordenadaDialog(
    coordenada: TallerCoordenada,
    edicionState: EdicionCoordenadasState,
    onAliasChange: (String) -> Unit,
    onRadioPermitidoChange: (String) -> Unit,
    onObservacionesChange: (String) -> Unit,
    onGuardar: () -> Unit,
    onEliminar: () -> Unit,
    onDismiss: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the Surface fill the whole screen rather than the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            EditarCoordenadaColumnContent(
                coordenada = coordenada,
                edicionState = edicionState,
                onDismiss = onDismiss,
                onAliasChange = onAliasChange,
                onRadioPermitidoChange = onRadioPermitidoChange,
                onObservacionesChange = onObservacionesChange,
                onGuardar = onGuardar,
                onEliminar = onEliminar
            )
        }
    }
}

@Composable
internal fun EditarCoordenadaAppBar(onDismiss: () -> Unit) {
    // The close icon calls the same onDismiss as the dialog's dismiss request, so both ways out go
    // through one handler.
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = "Cerrar")
        }
        Text("Editar Coordenada", style = MaterialTheme.typography.titleLarge)
    }
}

@Composable
internal fun EditarCoordenadaCardContent(coordenada: TallerCoordenada) {
    Column(modifier = Modifier.padding(12.dp)) {
        // Without a workshop name the header falls back to idEst, so idEst 15 shows "Taller 15".
        Text(coordenada.nombreTaller ?: "Taller ${coordenada.idEst}", style = MaterialTheme.typography.titleSmall)
        Text("Lat: ${coordenada.latitud}  Lng: ${coordenada.longitud}", style = MaterialTheme.typography.bodySmall)
        // The state line uses the state's displayName rather than its enum constant name.
        Text("Estado: ${coordenada.estadoCoordenada.displayName}", style = MaterialTheme.typography.bodySmall)
    }
}
