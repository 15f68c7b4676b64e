/*
 * Pairs a status code with the list of Vehiculo records it accompanies.
 */
package com.cysarix.socanextapp.data.models

data class VehiculoResponse(
    val statusCode: Int,
    val result: List<Vehiculo>
)
