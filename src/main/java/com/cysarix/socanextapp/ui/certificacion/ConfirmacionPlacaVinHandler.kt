/*
 * Keeps the confirmation field uppercase: each edit is stored as its uppercased text with the same
 * selection, dropping any composition range.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ConfirmacionPlacaVinHandler(
    private val confirmacionPlacaVin: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(
        it: TextFieldValue
    ) {
        confirmacionPlacaVin.value = TextFieldValue(
            text = it.text.uppercase(),
            selection = it.selection
        )
    }
}
