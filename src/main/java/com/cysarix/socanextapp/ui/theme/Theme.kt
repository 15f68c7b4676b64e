package com.cysarix.socanextapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Tema Material 3 de la aplicación.
 */
@Composable
fun SocanextAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Color(0xFF0D47A1), secondary = Color(0xFF00796B)),
        content = content
    )
}
