/*
 * Renders an entry field for a chip ID whose icon, hint text and error state follow the selected
 * chip type's nombre, compared in upper case. Below the field it shows a read button for iButton,
 * or a section for NFC. The caller owns all state: the ID text, the reading flags and NFC
 * availability arrive as parameters. Edits, focus changes and read requests leave through
 * callbacks, so nothing is remembered here. Checking the text is handed to ChipIdFormatter, which
 * is called once for the message and once for the error flag on each recomposition.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysarix.socanextapp.data.models.ChipType

/**
 * Stateless composable. The read and focus callbacks default to no-ops and the flags default to
 * false, so a caller that passes only the first three arguments gets the field alone. Any NFC
 * section it shows then reports that NFC is not available.
 */
@Composable
fun ChipIdInput(
    chipId: String,
    selectedChipType: ChipType?,
    onChipIdChange: (String) -> Unit,
    // Parámetros para iButton
    isReadingIButton: Boolean = false,
    onReadIButton: () -> Unit = {},
    // Parámetros para NFC
    isNfcAvailable: Boolean = false,
    isNfcEnabled: Boolean = false,
    isReadingNfc: Boolean = false,
    onReadNfc: () -> Unit = {},
    onFocusChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Uppercasing makes the type checks below ignore case, so "nfc" and "Nfc" both match
        // "NFC". With no type selected this is the empty string, which matches neither section, so
        // only the text field is drawn.
        val selectedChipTypeName = selectedChipType?.nombre?.uppercase() ?: ""

        // A monospace font gives every character of the ID the same width, and the extra letter
        // spacing separates them further.
        val textStyle = MaterialTheme.typography.headlineSmall.copy(
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp
        )
        
        // The text shown is always the chipId parameter, so typed input appears only after the
        // caller stores what onChipIdChange receives and recomposes. The error flag below is
        // forced off while the text is empty, so a blank field is not marked red.
        OutlinedTextField(
            value = chipId,
            onValueChange = onChipIdChange,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    onFocusChange(focusState.isFocused)
                },
            textStyle = textStyle,
            label = {
                Text(
                    text = "ID Chip finalizador",
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
            },
            leadingIcon = {
                val chipTypeIcon = when (selectedChipType?.nombre?.uppercase()) {
                    "IBUTTON" -> Icons.Default.Memory
                    "NFC" -> Icons.Default.Nfc
                    "RFID" -> Icons.Default.Nfc
                    else -> Icons.Default.Computer
                }
                Icon(imageVector = chipTypeIcon, contentDescription = "Tipo de chip")
            },
            supportingText = {
                Text(
                    text = buildString {
                        // This receives the raw nombre, not the uppercased one. Any case handling
                        // for the message is therefore left to ChipIdFormatter, and a null type is
                        // passed through as null.
                        val validationMessage = ChipIdFormatter.getValidationMessage(
                            chipId, 
                            selectedChipType?.nombre
                        )
                        
                        // Mostrar requisitos según el tipo de chip
                        val requirements = when (selectedChipType?.nombre?.uppercase()) {
                            "IBUTTON" -> "Exactamente 16 caracteres (${chipId.length}/16)"
                            "NFC" -> "Mínimo 5 caracteres (${chipId.length}/5)"
                            "RFID" -> "Mínimo 5 caracteres (${chipId.length}/5)"
                            else -> "Mínimo 5 caracteres (${chipId.length}/5)"
                        }
                        // The requirement always comes first, with a live counter against the
                        // target length. For example, 12 typed characters for an iButton give
                        // "(12/16)". For other types the counter can pass its target, as in
                        // "(7/5)", because the text only states a minimum.
                        append(requirements)
                        
                        // The formatter's message is appended after a dash only when it is not
                        // null. Otherwise the requirement stands alone.
                        if (validationMessage != null) {
                            append(" - $validationMessage")
                        }
                    },
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )
            },
            isError = chipId.isNotEmpty() && !ChipIdFormatter.isValidForChipType(
                chipId,
                selectedChipType?.nombre
            ),
            singleLine = true
        )

        // Espaciado separado para iButton y NFC
        if (selectedChipTypeName == "IBUTTON" || selectedChipTypeName == "NFC") {
            // Spacing is added only for the two types that draw something below the field. RFID
            // and unknown types show no gap and no button.
            Spacer(modifier = Modifier.height(16.dp))
        }

        // === SECCIÓN PARA IBUTTON ===
        if (selectedChipTypeName == "IBUTTON") {
            // The button is disabled while isReadingIButton is true, so a second tap cannot call
            // onReadIButton during a read. The caller must reset the flag, or the button stays
            // disabled.
            Button(
                onClick = onReadIButton,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isReadingIButton,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                // While reading, a spinner of the same 16 dp size takes the place of the icon,
                // next to a different label.
                if (isReadingIButton) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Leyendo iButton...")
                } else {
                    Icon(
                        imageVector = Icons.Default.Memory,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Leer iButton")
                }
            }
        }

        // === SECCIÓN NFC ===
        if (selectedChipTypeName == "NFC") {
            // The branches are checked in order, so a device without NFC shows the "not available"
            // card even if isNfcEnabled is true. The read button appears only when both flags are
            // true.
            when {
                !isNfcAvailable -> {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer
                        )
                    ) {
                        // This card offers no action. It only informs the user, using the error
                        // container colours.
                        Text(
                            text = "❌ NFC no disponible en este dispositivo",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium,
                                color = MaterialTheme.colorScheme.onErrorContainer
                            ),
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                !isNfcEnabled -> {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer
                        )
                    ) {
                        // This message tells the user to turn NFC on by hand. The component itself
                        // has no callback for changing the setting.
                        Text(
                            text = "NFC Desactivado, activelo manualmente desde la barra de notificaciones o configuracion del sistema.",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Medium,
                                color = MaterialTheme.colorScheme.onErrorContainer
                            ),
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                else -> {
                    // This button follows the iButton pattern but uses the secondary colour pair.
                    // It is disabled while isReadingNfc is true, so onReadNfc cannot fire again
                    // until the caller clears the flag.
                    Button(
                        onClick = onReadNfc,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isReadingNfc,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary,
                            contentColor = MaterialTheme.colorScheme.onSecondary
                        )
                    ) {
                        // During a read, the label asks the user to bring a tag close. The spinner
                        // uses onSecondary so it matches the button's content colour.
                        if (isReadingNfc) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = MaterialTheme.colorScheme.onSecondary
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(text = "Leyendo NFC... Acerque una etiqueta")
                        } else {
                            Icon(
                                imageVector = Icons.Default.Nfc,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(text = "Leer etiqueta NFC")
                        }
                    }
                }
            }
        }
    }
}
