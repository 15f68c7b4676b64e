/*
 * Serializable chip history entry whose date and state are plain strings.
 */
package com.cysarix.socanextapp.ui.certificacion

import kotlinx.serialization.Serializable

@Serializable
data class HistorialChip(
    val id: Int,
    val fechaMV: String,
    val nombre: String,
    val estado: String
)
