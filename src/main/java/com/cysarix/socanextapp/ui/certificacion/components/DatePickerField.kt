/*
 * Read-only text field with a calendar button; the button opens a date picker that returns the
 * chosen day as dd/MM/yyyy text. The field only displays the value it receives and never changes
 * it. A new date is reported only through onDateSelected, so the caller must store it. A local
 * flag decides whether the picker dialog is shown.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Campo de fecha de solo lectura; el calendario entrega la fecha elegida como dd/MM/yyyy.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerField(
    label: String,
    value: String,
    onDateSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Dialog visibility is local to each field, so every DatePickerField on a screen opens its own
    // picker.
    val showDatePicker = remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = DatePickerFieldValueChange,
        modifier = modifier,
        readOnly = true,
        label = { Text(label) },
        trailingIcon = {
            IconButton(onClick = remember(showDatePicker) { DatePickerFieldOpenAction(showDatePicker) }) {
                Icon(Icons.Default.DateRange, contentDescription = "Seleccionar $label")
            }
        },
        singleLine = true
    )
    if (showDatePicker.value) {
        // The picker state is created only while the dialog is shown. It is recreated on every
        // opening and does not start at the field's current value.
        val datePickerState = rememberDatePickerState()
        // The picker reports milliseconds at UTC midnight of the chosen day, so formatting in UTC
        // keeps that day. Formatting in a zone west of UTC would show the previous day.
        val formato = remember {
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        }
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = DatePickerConfirmAction({ millis ->
                    millis?.let { onDateSelected(formato.format(it)) }
                    // The dialog closes on Aceptar even when millis is null; in that case
                    // onDateSelected is not called and the field keeps its value.
                    showDatePicker.value = false
                }, datePickerState)) { Text("Aceptar") }
            },
            dismissButton = { TextButton(onClick = { showDatePicker.value = false }) { Text("Cancelar") } }
        ) {
            DatePicker(state = datePickerState)
        }
    }
}
