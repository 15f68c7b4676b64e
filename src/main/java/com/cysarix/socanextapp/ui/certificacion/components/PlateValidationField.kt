/*
 * Input for a plate or VIN with a validate button. It is stateless: the caller owns placa, the two
 * flags and vehiculoInfo, and receives changes through the callbacks. Typed text is uppercased
 * before it is passed on. The button is disabled while validating or while the field is empty. A
 * green check appears only when placaValidada is true, and the vehicle details text is shown
 * underneath only when vehiculoInfo is not null.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

/**
 * Campo de placa/VIN con su botón de validación. Muestra los datos del vehículo cuando la placa
 * fue validada.
 */
@Composable
fun PlateValidationField(
    placa: String,
    placaValidada: Boolean,
    isValidating: Boolean,
    vehiculoInfo: String?,
    onPlacaChange: (String) -> Unit,
    onValidatePlaca: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // onValueChange uppercases the text, so "abc123" reaches the caller as "ABC123" even if
        // the keyboard ignores the capitalization hint.
        OutlinedTextField(
            value = placa,
            onValueChange = { onPlacaChange(it.uppercase()) },
            label = { Text("Placa o VIN") },
            leadingIcon = { Icon(Icons.Default.DirectionsCar, contentDescription = null) },
            trailingIcon = {
                if (placaValidada) {
                    // This contentDescription lets screen readers announce that the plate was
                    // validated.
                    Icon(Icons.Default.CheckCircle, contentDescription = "Placa validada", tint = Color(0xFF4CAF50))
                }
            },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // An empty placa ("") disables the button, so onValidatePlaca is never called without
        // text.
        Button(
            onClick = onValidatePlaca,
            enabled = !isValidating && placa.isNotEmpty(),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label while validating. Because the button is disabled
            // during that time, repeated taps cannot start another validation.
            if (isValidating) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text("Validar placa")
            }
        }
        vehiculoInfo?.let {
            Text(text = it, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
