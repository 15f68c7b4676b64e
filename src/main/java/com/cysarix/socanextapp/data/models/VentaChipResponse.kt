/*
 * Wraps a chip sale result from JSON: a success flag and message, plus a VentaChipData and an
 * error list that are both nullable.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class VentaChipResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: VentaChipData?,
    @SerializedName("errors") val errors: List<String>?
)
