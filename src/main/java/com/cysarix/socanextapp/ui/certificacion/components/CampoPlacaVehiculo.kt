/*
 * Renders a card for entering a vehicle plate, with a main field and a confirmation field side by
 * side and one status line below them. The composable keeps no state of its own. Each keystroke is
 * uppercased, cut to 7 characters and handed to onPlacaChange or onPlacaConfirmacionChange; for
 * example, pasting "abc-12345" sends "ABC-123". The caller must pass the new values back as placa
 * and placaConfirmacion, or the fields will not change. On each recomposition one case-insensitive
 * comparison of the two values drives the shared field color, the confirmation field's error state
 * and the message shown, while a non-null errorPlaca marks only the main field and takes over the
 * message line.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Componente que maneja el ingreso de la placa del vehículo
 * Incluye campo principal y confirmación con validación
 */
@Composable
fun CampoPlacaVehiculo(
    placa: String,
    placaConfirmacion: String,
    onPlacaChange: (String) -> Unit,
    onPlacaConfirmacionChange: (String) -> Unit,
    errorPlaca: String? = null,
    modifier: Modifier = Modifier
) {
    // Estado de validación para aplicar colores dinámicos
    val placasCoinciden = placa.isNotEmpty() && 
                         placaConfirmacion.isNotEmpty() && 
                         placa.uppercase() == placaConfirmacion.uppercase()
    
    // This is true as soon as the confirmation has any text, even while the main plate is empty.
    // For example, placa "" with placaConfirmacion "A" gives true while placasCoinciden is false,
    // so the confirmation field gets a red border and the mismatch message shows.
    val mostrarValidacion = placaConfirmacion.isNotEmpty()
    
    // Color de fondo según el estado de validación
    val colorFondo = if (placasCoinciden) {
        // Both fields share this one color, which is chosen again on every recomposition. Green
        // needs both values non-empty and equal after uppercasing, so "abc123" against "ABC123"
        // still counts as a match if the caller passes text that the callbacks did not format.
        Color(0xFF00FF41) // Verde cuando coincide
    } else if (placa.isNotEmpty() && placaConfirmacion.isNotEmpty() && !placasCoinciden) {
        // Amber is used only when both fields have text and the texts differ, for example "ABC123"
        // against "ABC124".
        Color(0xFFFFB300) // Ámbar cuando no coincide
    } else {
        // Gold covers every case where at least one field is empty. That includes a filled
        // confirmation with an empty main plate, which still marks the confirmation field as an
        // error and shows the mismatch message.
        Color(0xFFFFD700) // Dorado por defecto
    }
    
    // The card uses the theme's surfaceVariant at 30% opacity, so it follows the light or dark
    // scheme while the field backgrounds and text keep their fixed colors.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        )
    ) {
        // Stacks the header, the row of fields and the message line with 12 dp between them. When
        // no message branch applies, only the first two children are laid out.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Título con icono
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With a null content description, accessibility services pass over the icon, and
                // the title text beside it gives the header its meaning.
                Icon(
                    imageVector = Icons.Default.DirectionsCar,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                // The title uses the same primary color as the icon tint, so the two read as one
                // header.
                Text(
                    text = "Placa del Vehículo",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            
            // Fila con ambos campos de placa lado a lado
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Campo principal de placa
                OutlinedTextField(
                    value = placa,
                    onValueChange = { newValue ->
                        // Convertir a mayúsculas y limitar a 7 caracteres
                        val placaFormateada = newValue.uppercase().take(7)
                        onPlacaChange(placaFormateada)
                    },
                    label = {
                        Text(
                            text = "Placa",
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp
                            )
                        )
                    },
                    placeholder = { 
                        Text(
                            text = "ABC123",
                            style = TextStyle(
                                color = Color.Gray,
                                fontSize = 24.sp
                            )
                        ) 
                    },
                    modifier = Modifier.weight(1f),
                    textStyle = LocalTextStyle.current.copy(
                        color = Color.Black,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.5.sp
                    ),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters
                    ),
                    singleLine = true,
                    isError = errorPlaca != null,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        errorTextColor = Color.Black,
                        focusedContainerColor = colorFondo,
                        unfocusedContainerColor = colorFondo,
                        errorContainerColor = colorFondo,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        errorBorderColor = Color.Red
                    )
                )
                
                // Campo de confirmación de placa
                OutlinedTextField(
                    value = placaConfirmacion,
                    onValueChange = { newValue ->
                        // Convertir a mayúsculas y limitar a 7 caracteres
                        val placaFormateada = newValue.uppercase().take(7)
                        onPlacaConfirmacionChange(placaFormateada)
                    },
                    label = {
                        Text(
                            text = "Confirmar Placa",
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp
                            )
                        )
                    },
                    placeholder = { 
                        Text(
                            text = "ABC123",
                            style = TextStyle(
                                color = Color.Gray,
                                fontSize = 24.sp
                            )
                        ) 
                    },
                    modifier = Modifier.weight(1f),
                    textStyle = LocalTextStyle.current.copy(
                        color = Color.Black,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.5.sp
                    ),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters
                    ),
                    singleLine = true,
                    isError = mostrarValidacion && !placasCoinciden,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        errorTextColor = Color.Black,
                        focusedContainerColor = colorFondo,
                        unfocusedContainerColor = colorFondo,
                        errorContainerColor = colorFondo,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        errorBorderColor = Color.Red
                    )
                )
            }
            
            // Áreas dedicadas para mensajes (debajo de ambos campos)
            // Mostrar solo el error más relevante - debajo de ambos campos
            when {
                // Exactly one branch runs, checked from the top. An error supplied by the caller
                // wins over the comparison, so while errorPlaca is set the mismatch or success
                // text stays hidden.
                errorPlaca != null -> {
                    // The branch condition smart-casts errorPlaca to a non-null String, so it can
                    // be passed straight to text.
                    Text(
                        text = errorPlaca,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // This is reached only when errorPlaca is null. It fires whenever the confirmation
                // has text that is not a case-insensitive match, the same condition as the
                // confirmation field's isError.
                mostrarValidacion && !placasCoinciden -> {
                    Text(
                        text = "Las placas no coinciden",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // This is reached only when both values are non-empty and equal. If the
                // confirmation is empty and no error is set, no branch matches and no message line
                // is drawn.
                placasCoinciden -> {
                    // The success line uses a fixed green and a medium weight, while the error
                    // lines above take colorScheme.error from the theme.
                    Text(
                        text = "✓ Placas verificadas correctamente",
                        color = Color(0xFF4CAF50),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
