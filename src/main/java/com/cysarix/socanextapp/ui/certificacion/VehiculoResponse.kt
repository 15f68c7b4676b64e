/*
 * Serializable vehicle reply: a status code with optional result list or error text.
 */
package com.cysarix.socanextapp.ui.certificacion

import kotlinx.serialization.Serializable

@Serializable
data class VehiculoResponse(
    val statusCode: Int,
    val result: List<VehiculoDetalle>? = null,
    val error: String? = null
)
