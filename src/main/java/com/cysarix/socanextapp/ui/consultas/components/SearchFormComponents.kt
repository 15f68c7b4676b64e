/*
 * Builds the search form's controls: a search-type picker, the text field and the buttons below
 * it. All three are stateless; selected type, text, menu state and progress flags come in as
 * parameters, and changes leave through callbacks. selectedSearchType ties them together. The
 * picker writes an option's name into it, the field takes its label and placeholder from it, and
 * the buttons compare it with the literals "IDROM" and "NFC" to decide whether to add reader
 * buttons.
 */
package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.ui.consultas.models.SearchOption

/**
 * Read-only field with the selected search type; its menu lists searchOptions. Choosing one
 * selects it, empties the search text and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchTypeSelector(
    selectedSearchType: String,
    isDropdownExpanded: Boolean,
    searchOptions: List<SearchOption>,
    onSearchTypeChange: (String) -> Unit,
    onSearchTextChange: (String) -> Unit,
    onDropdownExpandedChange: (Boolean) -> Unit
) {
    // The box calls onDropdownExpandedChange when the anchor is tapped; the menu opens only after
    // the caller passes the new value back as isDropdownExpanded.
    ExposedDropdownMenuBox(
        expanded = isDropdownExpanded,
        onExpandedChange = onDropdownExpandedChange
    ) {
        // readOnly with a PrimaryNotEditable anchor makes the field a tap target for the menu with
        // no keyboard, so the value changes only through the menu items.
        OutlinedTextField(
            value = selectedSearchType,
            onValueChange = SearchTypeSelectorOnChange,
            readOnly = true,
            label = { Text("Tipo de consulta") },
            leadingIcon = SearchTypeSelectorIcon(searchOptions, selectedSearchType),
            trailingIcon = SearchTypeSelectorTrailingIcon(isDropdownExpanded),
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
        )
        ExposedDropdownMenu(
            expanded = isDropdownExpanded,
            onDismissRequest = SearchTypeSelectorDismiss(onDropdownExpandedChange)
        ) {
            // option.name is both the text shown and the value sent to onSearchTypeChange, so an
            // option gets the IDROM or NFC buttons only when its name matches those literals
            // exactly. Choosing an option clears the text, so a value typed for one type is not
            // searched as another.
            searchOptions.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Column {
                            // Each option shows its name in bold over its description, and the
                            // same name appears in the field once it is chosen.
                            Text(option.name, fontWeight = FontWeight.SemiBold)
                            Text(
                                option.description,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    },
                    leadingIcon = {
                        Icon(option.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    },
                    onClick = {
                        onSearchTypeChange(option.name)
                        onSearchTextChange("")
                        onDropdownExpandedChange(false)
                    }
                )
            }
        }
    }
}

/**
 * Text to search, labelled for the search type; SICOM only searches plates.
 */
@Composable
fun SearchTextField(
    selectedSearchType: String,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    fuenteDatos: String
) {
    // fuenteDatos is compared exactly and case-sensitively here, so only "sicom" picks the SICOM
    // label; the placeholder still follows the search type either way.
    // KeyboardCapitalization.Characters is only a keyboard hint, so pasted or lower-case input
    // reaches onSearchTextChange unchanged.
    OutlinedTextField(
        value = searchText,
        onValueChange = onSearchTextChange,
        label = {
            Text(if (fuenteDatos == "sicom") "Placa del vehículo (SICOM)" else getSearchFieldLabel(selectedSearchType))
        },
        placeholder = { Text(getSearchFieldPlaceholder(selectedSearchType)) },
        trailingIcon = {
            if (searchText.isNotEmpty()) {
                // The clear button exists only while there is text, and it sends an empty string
                // through the same callback as typing.
                IconButton(onClick = { onSearchTextChange("") }) {
                    Icon(Icons.Filled.Clear, contentDescription = "Limpiar")
                }
            }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The search button needs some text. The ID ROM type adds the USB iButton read and the USB
 * diagnosis; the NFC type adds the tag read.
 */
@Composable
fun SearchButtons(
    selectedSearchType: String,
    searchText: String,
    isSearching: Boolean,
    onSearchClick: () -> Unit,
    onIButtonClick: () -> Unit = SearchButtonsEmptyAction,
    onNfcClick: () -> Unit = SearchButtonsEmptyAction,
    onDiagnosticClick: () -> Unit = SearchButtonsEmptyAction,
    isReadingIButton: Boolean = false,
    isNfcAvailable: Boolean = false,
    isNfcEnabled: Boolean = false,
    isReadingNfc: Boolean = false,
    fuenteDatos: String
) {
    // spacedBy puts 12.dp between the search button and whichever reader buttons follow.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // isNotBlank disables the button for text made only of spaces, and isSearching blocks a
        // second search while one is running.
        Button(
            onClick = onSearchClick,
            enabled = searchText.isNotBlank() && !isSearching,
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            content = SearchButtonsSearchContent(isSearching, fuenteDatos, selectedSearchType)
        )
        // This is an exact, case-sensitive match with the option name; "idrom" would not add these
        // buttons.
        if (selectedSearchType == "IDROM") {
            // The button is disabled while a read is in progress, so a second read cannot start;
            // the diagnosis button below has no such guard.
            OutlinedButton(
                onClick = onIButtonClick,
                enabled = !isReadingIButton,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                content = SearchButtonsIButtonContent(isReadingIButton)
            )
            TextButton(onClick = onDiagnosticClick, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Filled.Terminal, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Diagnóstico USB")
            }
        }
        if (selectedSearchType == "NFC") {
            // Whether the button is enabled depends on isReadingNfc alone; isNfcAvailable and
            // isNfcEnabled only reach the button's content.
            Button(
                onClick = onNfcClick,
                enabled = !isReadingNfc,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.tertiary),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                content = SearchButtonsNfcContent(isReadingNfc, isNfcAvailable, isNfcEnabled)
            )
        }
    }
}
