/*
 * Pairs statusCode with the TipoCombustible list that Gson reads from the result key.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class TipoCombustibleResponse(
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("result")
    val result: List<TipoCombustible>
)
