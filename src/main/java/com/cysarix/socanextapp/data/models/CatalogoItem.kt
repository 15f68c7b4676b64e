/*
 * A catalog entry that pairs a numeric id with its name, read by Gson.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class CatalogoItem(
    @SerializedName("id") val id: Int,
    @SerializedName("nombre") val nombre: String
)
