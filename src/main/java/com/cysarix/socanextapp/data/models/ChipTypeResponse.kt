/*
 * Pairs a status code with the list of chip types returned.
 */
package com.cysarix.socanextapp.data.models

data class ChipTypeResponse(
    val statusCode: Int,
    val result: List<ChipType>
)
