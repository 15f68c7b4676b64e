/*
 * Opens the date picker by setting the shared flag to true; calling it again while already open
 * changes nothing.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.runtime.MutableState

internal class DatePickerFieldOpenAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }

}
