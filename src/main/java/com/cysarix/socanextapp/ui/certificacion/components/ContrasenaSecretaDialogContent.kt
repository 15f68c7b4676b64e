/*
 * Renders the body of the secret password dialog as a stateless component. The caller owns the
 * typed text and passes it in along with the change, dismiss and confirm callbacks. invoke draws a
 * warning icon, a title, a hint, a single-line field and two buttons. Every keystroke is sent up
 * through onContraseñaChange, and the field and confirm button show whatever value the caller
 * passes back on the next recomposition.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Contenido de la tarjeta del diálogo de contraseña secreta
internal class ContrasenaSecretaDialogContent(
    private val contraseñaInput: String,
    private val onContraseñaChange: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val onConfirmar: () -> Unit
) {

    /**
     * Called as content(scope) from the card. It builds its own full-width Column with 24 dp
     * padding, centring each child horizontally and leaving 16 dp between consecutive children.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = "Modo especial",
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            Text(
                text = "\uD83D\uDD13 GOD MODE",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )

            Text(
                text = "Se Requiere contraseña para continuar.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            // The field is controlled: it shows contraseñaInput exactly as given, so typed
            // characters appear only if the caller stores what onContraseñaChange receives.
            // singleLine keeps Enter from adding line breaks.
            OutlinedTextField(
                value = contraseñaInput,
                onValueChange = onContraseñaChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Contraseña") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                )
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Both buttons take weight 1f, so they split the row's width equally after the 12
                // dp gap. For example, a 300 dp row gives each button (300 - 12) / 2 = 144 dp.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Cancelar")
                }
                // Confirm is disabled while the input is empty, so onConfirmar fires only with at
                // least one character. Whitespace alone still enables it, because isNotEmpty does
                // not trim.
                Button(
                    onClick = onConfirmar,
                    modifier = Modifier.weight(1f),
                    enabled = contraseñaInput.isNotEmpty(),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("✓")
                }
            }
        }
    }
}
