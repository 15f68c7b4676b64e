/*
 * Pairs statusCode with the TallerInfo list that Gson reads from result.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class TallerResponse(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("result")
    val result: List<TallerInfo>
)
