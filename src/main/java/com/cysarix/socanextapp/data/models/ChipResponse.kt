/*
 * Wraps a response body: a status code plus the list of chips.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class ChipResponse(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("result")
    val result: List<Chip>
)
