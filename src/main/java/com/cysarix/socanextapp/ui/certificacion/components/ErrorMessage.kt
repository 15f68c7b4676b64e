/*
 * Shows an error text inside a full-width card tinted with the theme's error container colour. The
 * caller's modifier is extended with fillMaxWidth, so any width it sets is followed by filling the
 * parent.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Tarjeta con el mensaje de error del formulario de asignación. */
@Composable
fun ErrorMessage(message: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        // The text uses onErrorContainer so that it contrasts with the card's errorContainer
        // background.
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.padding(16.dp)
        )
    }
}
