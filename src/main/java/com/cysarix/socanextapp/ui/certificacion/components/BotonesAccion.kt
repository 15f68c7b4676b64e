/*
 * Sale submission area with a full-width register button. When vehiculoExterno equals 0, an
 * optional notice appears above the button. While loading, the button shows a spinner instead of
 * its label.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Botón de registro de la venta; habilitado con el formulario completo y sin carga en curso.
 * Con vehiculoExterno = 0 (certificado por CCC) recuerda que esa venta no se registra aquí.
 */
@Composable
fun BotonesAccion(
    isLoading: Boolean,
    isFormValid: Boolean,
    vehiculoExterno: Int?,
    onConfirmarVenta: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only the value 0 shows the notice; null or any other number shows nothing. The notice
        // does not disable the button, which depends only on isFormValid and isLoading.
        if (vehiculoExterno == 0) {
            Text(
                "Los vehículos certificados por CCC se registran en SocaNext y se usan con \"Asignar Chips\".",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Enabling needs both a valid form and no request in progress. For example, isFormValid =
        // true with isLoading = true leaves the button disabled and showing the spinner.
        Button(
            onClick = onConfirmarVenta,
            enabled = isFormValid && !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text("Registrar venta")
            }
        }
    }
}
