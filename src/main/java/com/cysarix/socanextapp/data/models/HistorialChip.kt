/*
 * Holds one chip history entry for kotlinx.serialization.
 */
package com.cysarix.socanextapp.data.models

import kotlinx.serialization.Serializable

/**
 * With no defaults, decoding fails if any key is missing.
 */
@Serializable
data class HistorialChip(
    val id: Int,
    val chip: String,
    val fechaMV: String,
    val nombre: String,
    val estado: String
)
