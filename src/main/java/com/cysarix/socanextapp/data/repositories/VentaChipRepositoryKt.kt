@file:JvmName("VentaChipRepositoryKt")

package com.cysarix.socanextapp.data.repositories

import com.cysarix.socanextapp.data.models.ResultadoVentaChip
import com.cysarix.socanextapp.data.models.VentaChipResponse

/**
 * Convierte un ResultadoVentaChip a Result simple.
 * 
 * Extensión para facilitar la conversión entre tipos sellados (sealed classes)
 * y el tipo Result de Kotlin.
 * 
 * @return Result<VentaChipResponse> equivalente al resultado detallado
 */
fun ResultadoVentaChip.toResult(): Result<VentaChipResponse> {
    // An Error with no exception gets one built from its mensaje. The exhaustive when must be
    // updated if a subtype is added.
    return when (this) {
        is ResultadoVentaChip.Exito -> Result.success(response)
        is ResultadoVentaChip.Error -> Result.failure(excepcion ?: Exception(mensaje))
        is ResultadoVentaChip.ErrorConexion -> Result.failure(excepcion)
    }
}
