/*
 * Bundles idVeh and chips as strings with an integer idTipChip.
 */
package com.cysarix.socanextapp.data.models

data class UpdateChipRequest(
    val idVeh: String,
    val idTipChip: Int,
    val chips: String
)
