package com.cysarix.socanextapp.ui.certificacion.components

import android.util.Log

import com.cysarix.socanextapp.data.models.Generacion

/**
 * Función helper para hacer logging de información útil sobre la tarjeta de regulador
 */
fun logReguladorCard(
    generaciones: List<Generacion>,
    generacionActualId: Int,
    generacionSeleccionada: Generacion?,
    regulador: ReguladorData
) {
    // Logging detallado para facilitar depuración
    Log.d("com.cysarix.socanextapp-iButton", "Generaciones disponibles: ${generaciones.size}")
    Log.d("com.cysarix.socanextapp-iButton", "ID Generación actual: $generacionActualId")
    // A null selection logs "No encontrada" instead of the text null, so a failed lookup stands
    // out.
    Log.d("com.cysarix.socanextapp-iButton", "Nombre generación encontrada: ${generacionSeleccionada?.nombre ?: "No encontrada"}")
    // Logging idGen beside the current id lets the two be compared.
    Log.d("com.cysarix.socanextapp-iButton", "Regulador ID: ${regulador.id}, Marca: ${regulador.idMarca}, Gen: ${regulador.idGen}")
}
