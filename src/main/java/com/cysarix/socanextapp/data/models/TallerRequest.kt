/*
 * Carries one idEnt, which Gson serializes under the JSON key idEnt.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class TallerRequest(
    @SerializedName("idEnt")
    val idEnt: Int
)
