/*
 * Logs, under one fixed tag, the result of matching a regulator brand id against a brand list: the
 * count, the id and the found name. It adds a warning and a full id/name dump only when the match
 * fails.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log
import com.cysarix.socanextapp.data.models.MarcaRegulador

suspend fun logReguladorMarcas(
    marcasReguladores: List<MarcaRegulador>,
    marcaActualId: Int,
    marcaSeleccionada: MarcaRegulador?,
) {
    Log.d("com.cysarix.socanextapp-iButton", "Marcas disponibles: ${marcasReguladores.size}")
    Log.d("com.cysarix.socanextapp-iButton", "ID Marca actual: $marcaActualId")
    // A null selection logs the fallback text instead of a name.
    Log.d("com.cysarix.socanextapp-iButton", "Nombre marca encontrada: ${marcaSeleccionada?.nombre ?: "No encontrada"}")
    // The current id is set but missing from a non-empty list: dump the list for diagnosis
    if (marcaActualId > 0 && marcaSeleccionada == null && marcasReguladores.isNotEmpty()) {
        Log.w("com.cysarix.socanextapp-iButton", "ADVERTENCIA: idMarca $marcaActualId no encontrado en lista de marcas disponibles")
        Log.d(
            "com.cysarix.socanextapp-iButton",
            "Marcas disponibles: ${
                marcasReguladores.map { "id=${it.id}, nombre=${it.nombre}" }
            }",
        )
    }
}
