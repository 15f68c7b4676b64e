/*
 * Holds one chip type: its id, name and numeric estado.
 */
package com.cysarix.socanextapp.data.models

data class ChipType(
    val id: Int,
    val nombre: String,
    val estado: Int
)
