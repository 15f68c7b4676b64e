/*
 * Collects the reusable pieces of the vehicle registration form: plate and VIN fields, three
 * catalogue dropdowns, a submit button, and success and error dialogs. All three dropdowns are
 * built on the one private CatalogoSelector and differ only in their label, so any change there
 * affects marca, combustible and inspection type alike. Every piece is stateless. Text values,
 * dropdown expansion and dialog visibility belong to the caller and change only when the callbacks
 * feed new values back.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.CatalogoItem

/**
 * Campos de placa y VIN del registro de vehículo.
 */
@Composable
fun PlacaVinFields(
    placa: String,
    onPlacaChange: (String) -> Unit,
    vin: String,
    onVinChange: (String) -> Unit,
    textStyle: TextStyle
) {
    // Each field gets weight 1f, so placa and VIN split the row equally with 8 dp between them.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // onPlacaChange receives the raw text. Characters capitalization is only a keyboard hint,
        // so any uppercasing is left to the caller.
        OutlinedTextField(
            value = placa,
            onValueChange = onPlacaChange,
            modifier = Modifier.weight(1f),
            label = { Text("Placa", style = textStyle) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true
        )
        OutlinedTextField(
            value = vin,
            onValueChange = onVinChange,
            modifier = Modifier.weight(1f),
            label = { Text("VIN", style = textStyle) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true
        )
    }
}

/**
 * Lista desplegable de un catálogo; al elegir entrega el id del elemento y su nombre.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CatalogoSelector(
    label: String,
    selectedValue: String,
    options: List<CatalogoItem>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOptionSelected: (Int, String) -> Unit,
    textStyle: TextStyle,
    modifier: Modifier
) {
    // Tapping the anchor makes ExposedDropdownMenuBox call onExpandedChange. The caller must store
    // that value and pass it back as expanded, or the menu never opens.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = onExpandedChange, modifier = modifier) {
        // The field is read-only and only displays selectedValue, which the caller should update
        // from onOptionSelected. menuAnchor marks it as the element that positions the menu.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            readOnly = true,
            label = { Text(label, style = textStyle) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor().fillMaxWidth()
        )
        // Dismissing the menu, for example by tapping outside it, reports false. Choosing an item
        // only calls onOptionSelected, so the caller must also set expanded to false to close the
        // menu.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            // Items appear in the order given, with no sorting or removal of duplicates. An empty
            // list opens an empty menu.
            options.forEach { opcion ->
                DropdownMenuItem(
                    text = { Text(opcion.nombre, style = textStyle) },
                    onClick = { onOptionSelected(opcion.id, opcion.nombre) }
                )
            }
        }
    }
}

/**
 * Catalogue dropdown labelled "Marca". onOptionSelected receives the item's id first and its
 * nombre second.
 */
@Composable
fun MarcaSelector(
    selectedValue: String,
    options: List<CatalogoItem>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOptionSelected: (Int, String) -> Unit,
    textStyle: TextStyle,
    modifier: Modifier = Modifier
) = CatalogoSelector("Marca", selectedValue, options, expanded, onExpandedChange, onOptionSelected, textStyle, modifier)

/**
 * Same dropdown, labelled "Combustible", for fuel types. The callback again receives (id, nombre).
 */
@Composable
fun TipoCombustibleSelector(
    selectedValue: String,
    options: List<CatalogoItem>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOptionSelected: (Int, String) -> Unit,
    textStyle: TextStyle,
    modifier: Modifier = Modifier
) = CatalogoSelector("Combustible", selectedValue, options, expanded, onExpandedChange, onOptionSelected, textStyle, modifier)

/**
 * Same dropdown, labelled "Tipo de Inspección". The callback again receives (id, nombre).
 */
@Composable
fun TipoInspeccionSelector(
    selectedValue: String,
    options: List<CatalogoItem>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onOptionSelected: (Int, String) -> Unit,
    textStyle: TextStyle,
    modifier: Modifier = Modifier
) = CatalogoSelector("Tipo de Inspección", selectedValue, options, expanded, onExpandedChange, onOptionSelected, textStyle, modifier)

/**
 * The button is disabled while isLoading is true, so a second tap cannot submit twice. A 20 dp
 * spinner replaces the label during that time.
 */
@Composable
fun RegistroButton(isLoading: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            Text("Registrar Vehículo")
        }
    }
}

/**
 * The dialog shows while show is true. Both the Aceptar button and an outside dismiss call
 * onDismiss, which must clear show for the dialog to close.
 */
@Composable
fun SuccessDialog(show: Boolean, onDismiss: () -> Unit, title: String, message: String) {
    if (show) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { Button(onClick = onDismiss) { Text("Aceptar") } },
            title = { Text(title) },
            text = { Text(message) }
        )
    }
}

/**
 * A non-null error is what makes the dialog visible, and even an empty string shows it. onDismiss
 * must reset error to null, or the dialog reappears on every recomposition.
 */
@Composable
fun ErrorDialog(error: String?, onDismiss: () -> Unit) {
    if (error != null) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { Button(onClick = onDismiss) { Text("Aceptar") } },
            title = { Text("Error") },
            text = { Text(error) }
        )
    }
}
