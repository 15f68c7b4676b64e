/*
 * Renders a card where the user can either type a chip ID or ask for a hardware iButton read, and
 * shows the feedback from both. It keeps no state of its own: the caller owns the ID text, both
 * error strings, the reading and loading flags and the device count. Every edit, focus change and
 * read request goes back to the caller through callbacks. The card changes only when the caller
 * passes in new values.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysarix.socanextapp.R

/**
 * Sección de entrada/lectura del Chip iButton.
 * Soporta entrada manual y lectura automática por iButton.
 *
 * @param idChip Valor actual del campo de texto.
 * @param iButtonError Mensaje de error de lectura iButton.
 * @param isReadingIButton true mientras se está leyendo un iButton.
 * @param onChipChange Callback cuando cambia el valor del campo.
 * @param onLeerIButton Callback para iniciar la lectura iButton.
 * @param onFocusChange Callback cuando cambia el foco.
 */
@Composable
fun SeccionChip(
    idChip: String,
    chipError: String,
    iButtonError: String,
    isReadingIButton: Boolean,
    isLoading: Boolean,
    iButtonDeviceCount: Int,
    onChipChange: (String) -> Unit,
    onClearChip: () -> Unit,
    onLeerIButton: () -> Unit,
    onFocusChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first and fillMaxWidth is chained after it, so the card
    // always spans the width its parent allows.
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // spacedBy puts 16 dp only between children that are actually emitted, so the hidden error
        // and device lines leave no empty gap.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Chip iButton",
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium
            )

            // This builds a bold Roboto Mono downloadable font through the Google Play services
            // font provider on every recomposition. The certificates array lets the provider be
            // verified. A monospaced face gives every character of the ID the same width.
            val fontFamily = FontFamily(
                Font(
                    googleFont = GoogleFont("Roboto Mono"),
                    fontProvider = GoogleFont.Provider(
                        providerAuthority = "com.google.android.gms.fonts",
                        providerPackage = "com.google.android.gms",
                        certificates = R.array.com_google_android_gms_fonts_certs
                    ),
                    weight = FontWeight.Bold
                )
            )

            // The field shows only what idChip holds, and each edit is uppercased before it is
            // handed on, so typing "ab12" sends "AB12". If the caller does not write that value
            // back, the text does not change. When chipError is empty, supportingText is null and
            // isError is false.
            OutlinedTextField(
                value = idChip,
                onValueChange = { onChipChange(it.uppercase()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { onFocusChange(it.isFocused) },
                textStyle = TextStyle(
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily,
                    letterSpacing = 2.sp
                ),
                placeholder = {
                    Text("Ingresa el ID del chip")
                },
                supportingText = if (chipError.isNotEmpty()) {
                    { Text(chipError, color = MaterialTheme.colorScheme.error) }
                } else null,
                isError = chipError.isNotEmpty()
            )

            // Lectura iButton
            Button(
                onClick = { onLeerIButton() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isReadingIButton && !isLoading
            ) {
                // The label swaps while a read runs. The button is also disabled during a read or
                // while isLoading, so a second read cannot start until the flags clear.
                if (isReadingIButton) {
                    // The 16 dp spinner uses onPrimary so it contrasts with the button's filled
                    // background.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    // Button content is laid out in a row, so this 8 dp width separates the
                    // spinner from the text beside it.
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Leyendo...")
                } else {
                    Text("Leer Chip iButton")
                }
            }

            // Error de iButton
            if (iButtonError.isNotEmpty()) {
                // Read failures appear below the button, apart from chipError, which belongs to
                // the text field.
                Text(
                    iButtonError,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Info de dispositivos encontrados
            if (iButtonDeviceCount > 0) {
                // The count is shown only when it is positive, so a value of 2 renders
                // "Dispositivos encontrados: 2" while zero hides the line.
                Text(
                    "Dispositivos encontrados: $iButtonDeviceCount",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
