package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class PlacaVin2Handler(
    private val placaVin2: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(
        it: TextFieldValue
    ) {
        // Uppercases the text but keeps the incoming selection so the cursor stays put;
        // composition is not carried over.
        placaVin2.value = TextFieldValue(
            text = it.text.uppercase(),
            selection = it.selection
        )
    }
}
