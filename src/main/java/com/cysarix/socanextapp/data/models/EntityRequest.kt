/*
 * Gson request body sending the entity id as string key idEnt.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

data class EntityRequest(
    @SerializedName("idEnt")
    val idEnt: String
)
