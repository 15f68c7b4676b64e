/*
 * Sends the date picker's selection, in milliseconds, to onDateSelected when confirmed.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
internal class DatePickerConfirmAction(
    private val onDateSelected: (Long?) -> Unit,
    private val datePickerState: DatePickerState
) : () -> Unit {
    override fun invoke() {
        // The state is read at call time rather than construction time, and it is null if no date
        // is chosen.
        onDateSelected(datePickerState.selectedDateMillis)
    }

}
