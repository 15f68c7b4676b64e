/*
 * Uppercases every edit to the main plate/VIN field before storing it, carrying over the selection
 * so the cursor keeps its place.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class PlacaVinHandler(
    private val placaVin: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(
        it: TextFieldValue
    ) {
        placaVin.value = TextFieldValue(
            text = it.text.uppercase(),
            selection = it.selection
        )
    }
}
