package com.cysarix.socanextapp.ui.certificacion.components

internal object DatePickerFieldValueChange : (String) -> Unit {
    /**
     * Every value is discarded, so typing never changes the field.
     */
    override fun invoke(it: String) {
        // Ignora el valor recibido
    }
}
