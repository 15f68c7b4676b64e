/*
 * Draws two single-line text fields side by side for the model year and the line. The pair holds
 * no state of its own: the caller owns both strings and gets every edit through the matching
 * callback, so the caller must feed back the new value or the field stays unchanged. Both labels
 * use the style the caller passes in.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun ModeloLineaFields(
    modelo: String,
    onModeloChange: (String) -> Unit,
    linea: String,
    onLineaChange: (String) -> Unit,
    smallLabelTextStyle: TextStyle,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both fields use weight 1f, so they split the row evenly after the 8dp gap. The number
        // keyboard only chooses which keys appear: typed text still reaches onModeloChange
        // unfiltered.
        OutlinedTextField(
            value = modelo,
            onValueChange = onModeloChange,
            modifier = Modifier.weight(1f),
            label = { Text("Año Modelo", style = smallLabelTextStyle) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            singleLine = true
        )
        // Words capitalization starts each word in upper case, and the Next action on both fields
        // moves focus on.
        OutlinedTextField(
            value = linea,
            onValueChange = onLineaChange,
            modifier = Modifier.weight(1f),
            label = { Text("Línea", style = smallLabelTextStyle) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
            singleLine = true
        )
    }
}
