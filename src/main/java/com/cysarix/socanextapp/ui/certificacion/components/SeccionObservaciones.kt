/*
 * Shows a card holding a one-line observations field capped at 200 characters, and reports edits
 * and focus changes to the caller. The caller owns the text. The field displays the observaciones
 * argument, and accepted edits go out through onObservacionesChange. Text appears only after the
 * caller passes it back in. Focus is tracked locally for logging and is also forwarded through
 * onFocusChange. Every edit, focus change and Done press is written to the debug log under one
 * tag.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

@Composable
fun SeccionObservaciones(
    observaciones: String,
    onObservacionesChange: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is chained onto the caller's modifier, so the card always spans the width it is
    // given, whatever else the caller sets.
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        // isFocused lives inside the Column and is remembered, so it survives recompositions of
        // this section. It is read only by the log lines, not by the parent.
        Column(modifier = Modifier.padding(20.dp)) {
            // Estado para rastrear si el campo está enfocado
            var isFocused by remember { mutableStateOf(false) }
            
            // Modificador con enfoque para el campo
            val textFieldModifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    val wasFocused = isFocused
                    // wasFocused is taken before this assignment so that the logs below show the
                    // transition, for example false then true when the user taps in.
                    isFocused = focusState.isFocused
                    Log.d("com.cysarix.socanextapp-iButton", "=== ENFOQUE OBSERVACIONES ===")
                    Log.d("com.cysarix.socanextapp-iButton", "Enfoque anterior: $wasFocused")
                    Log.d("com.cysarix.socanextapp-iButton", "Enfoque actual: $isFocused")
                    Log.d("com.cysarix.socanextapp-iButton", "Tiene enfoque: ${focusState.hasFocus}")
                    Log.d("com.cysarix.socanextapp-iButton", "================================")
                    
                    // Notificar al padre sobre el cambio de enfoque
                    onFocusChange(focusState.isFocused)
                }
            
            // Configuración simplificada del teclado
            val keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            )
            
            // The Done key runs only this log call. It does not change the text or the focus
            // itself.
            val keyboardActions = KeyboardActions(
                onDone = {
                    Log.d("com.cysarix.socanextapp-iButton", "Acción IME Done ejecutada")
                }
            )

            // The value always comes from the observaciones parameter, and the counter below reads
            // the same value. The counter therefore shows what the caller holds, not what was last
            // typed.
            OutlinedTextField(
                value = observaciones,
                onValueChange = { newValue ->
                    Log.d("com.cysarix.socanextapp-iButton", "=== CAMPO OBSERVACIONES ===")
                    Log.d("com.cysarix.socanextapp-iButton", "Texto anterior: '$observaciones'")
                    Log.d("com.cysarix.socanextapp-iButton", "Texto nuevo: '$newValue'")
                    Log.d("com.cysarix.socanextapp-iButton", "Longitud: ${newValue.length}/200")
                    Log.d("com.cysarix.socanextapp-iButton", "Campo enfocado: $isFocused")
                    if (newValue.length <= 200) {
                        // Length is checked on the whole new value. At 199 characters, typing one
                        // more gives 200 and is accepted. Pasting text that would bring the total
                        // to 250 is refused as a whole, not cut down to 200.
                        onObservacionesChange(newValue)
                        Log.d("com.cysarix.socanextapp-iButton", "Texto actualizado correctamente")
                    } else {
                        // The refused value never reaches the caller, so the field keeps showing
                        // the previous text unchanged.
                        Log.d("com.cysarix.socanextapp-iButton", "Texto rechazado por exceder límite")
                    }
                    Log.d("com.cysarix.socanextapp-iButton", "==============================")
                },
                modifier = textFieldModifier,
                label = { Text("Observaciones") },
                placeholder = { Text("Escriba sus observaciones...") },
                supportingText = {
                    Text(
                        text = "${observaciones.length}/200 caracteres",
                        style = MaterialTheme.typography.bodySmall
                    )
                },
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                maxLines = 1
            )
        }
    }
}
