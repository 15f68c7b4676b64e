/*
 * Composable that shows the nombreTaller text beside a car icon inside a full-width Material 3
 * card. The caller's modifier is applied only to the Card, with fillMaxWidth appended after it,
 * while the inner Row builds its own Modifier.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TallerInfoCard(
        nombreTaller: String,
        modifier: Modifier = Modifier
) {
    Card(
            modifier = modifier.fillMaxWidth()
    ) {
        // The Row starts from a fresh Modifier, so its 16.dp padding always sits inside the card
        // and the caller's modifier cannot change it.
        Row(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // read only the name text.
            Icon(
                    imageVector = Icons.Default.DirectionsCar,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 16.dp)
            )
            Text(
                    text = nombreTaller,
                    style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
