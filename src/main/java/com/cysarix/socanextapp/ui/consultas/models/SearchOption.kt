/*
 * Pairs a display name, an icon and a description for one search choice.
 */
package com.cysarix.socanextapp.ui.consultas.models

import androidx.compose.ui.graphics.vector.ImageVector

data class SearchOption(
    val name: String,
    val icon: ImageVector,
    val description: String
)
