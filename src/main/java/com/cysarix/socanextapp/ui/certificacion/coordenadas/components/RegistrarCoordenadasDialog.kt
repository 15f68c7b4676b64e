/*
 * Shows a form dialog for one coordinate entry of a workshop, with a second dialog for conversion
 * errors layered over it. Every field value and flag is read from registroState, and every edit
 * goes out through a callback. The dialog keeps no state of its own, so the caller must feed the
 * new state back for typed text to appear. The location button, the register button and the error
 * texts all follow flags in that same state. The detailed error dialog appears only while its flag
 * is set and its error object exists.
 */
package com.cysarix.socanextapp.ui.certificacion.coordenadas.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.TallerConCoordenadas
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.RegistroCoordenadasState

/**
 * Formulario para registrar una coordenada del taller: alias, latitud, longitud (a mano o desde el
 * GPS) y observaciones. Un formato que no se puede convertir muestra el detalle del error.
 */
@Composable
fun RegistrarCoordenadasDialog(
    taller: TallerConCoordenadas,
    registroState: RegistroCoordenadasState,
    onLatitudChange: (String) -> Unit,
    onLongitudChange: (String) -> Unit,
    onAliasChange: (String) -> Unit,
    onObservacionesChange: (String) -> Unit,
    onObtenerUbicacion: () -> Unit,
    onRegistrar: () -> Unit,
    onDismiss: () -> Unit,
    onCerrarErrorDetallado: () -> Unit
) {
    // Turning off the platform default width lets the dialog span the screen, with the 16 dp
    // padding as its only margin.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("Registrar coordenadas - ${taller.tallerInfo.nombre}") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(
                    value = registroState.alias,
                    onValueChange = onAliasChange,
                    label = { Text("Alias") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The decimal keyboard only changes the keys offered. The field still accepts any
                // text, pasted text for instance, so the value arrives as a raw string.
                OutlinedTextField(
                    value = registroState.latitud,
                    onValueChange = onLatitudChange,
                    label = { Text("Latitud") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = registroState.longitud,
                    onValueChange = onLongitudChange,
                    label = { Text("Longitud") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                // Disabled while a location fix is running, so a second request cannot start until
                // obteniendoUbicacion goes false. Meanwhile the spinner takes the icon's place.
                OutlinedButton(
                    onClick = onObtenerUbicacion,
                    enabled = !registroState.obteniendoUbicacion,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    if (registroState.obteniendoUbicacion) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Default.MyLocation, contentDescription = null)
                    }
                    Text("Usar ubicación actual")
                }
                // Location errors sit right under the button, apart from errorMessage, which is
                // shown at the bottom of the form.
                registroState.errorUbicacion?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
                OutlinedTextField(
                    value = registroState.observaciones,
                    onValueChange = onObservacionesChange,
                    label = { Text("Observaciones") },
                    modifier = Modifier.fillMaxWidth()
                )
                // errorMessage is the last item in the form. Registrar is disabled only while
                // isLoading, whereas Cancelar stays enabled at all times.
                registroState.errorMessage?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onRegistrar, enabled = !registroState.isLoading) { Text("Registrar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )

    // Copied to a local val so the null check below smart-casts it, which a property read from
    // another class would not allow.
    val errorDetallado = registroState.errorDetallado
    // Both conditions must hold, so a set flag with a null error shows nothing. Closing this
    // dialog calls only onCerrarErrorDetallado, so the form beneath stays open.
    if (registroState.mostrarDialogoErrorDetallado && errorDetallado != null) {
        AlertDialog(
            onDismissRequest = onCerrarErrorDetallado,
            title = { Text("Error en las coordenadas") },
            text = {
                Column {
                    Text(errorDetallado.errorOriginal)
                    Text("Tipo: ${errorDetallado.tipoErrorConversion}")
                    // The quotes make leading or trailing spaces visible in both the typed value
                    // and the sanitized value.
                    Text("Latitud: '${errorDetallado.latitudOriginal}' -> '${errorDetallado.latitudSanitizada}'")
                    Text("Longitud: '${errorDetallado.longitudOriginal}' -> '${errorDetallado.longitudSanitizada}'")
                    // The invalid-characters line is left out when none were found.
                    if (errorDetallado.caracteresEspecialesEncontrados.isNotEmpty()) {
                        Text("Caracteres no válidos: ${errorDetallado.caracteresEspecialesEncontrados}")
                    }
                    // Device, app version and timestamp share one small line at the bottom.
                    Text("${errorDetallado.dispositivoInfo} - App ${errorDetallado.versionApp} - ${errorDetallado.timestamp}",
                        style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = { TextButton(onClick = onCerrarErrorDetallado) { Text("Entendido") } }
        )
    }
}
