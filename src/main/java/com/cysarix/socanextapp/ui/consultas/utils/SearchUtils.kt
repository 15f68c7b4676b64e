/*
 * Maps a search-type key to the Spanish texts the search form shows: the field label, the input
 * placeholder and a help paragraph. All three functions use the same five keys, including "IDROM"
 * and "NFC", which the iButton and NFC handlers set as selectedSearchType after a read. Any other
 * key falls back to generic text.
 */
package com.cysarix.socanextapp.ui.consultas.utils

/**
 * Utilidades para etiquetas y textos de búsqueda.
 */
object SearchUtils {

    /**
     * Matching is exact and case-sensitive, so "vehiculo" or "Vehículo" gets "Dato a buscar".
     */
    fun getSearchFieldLabel(searchType: String): String = when (searchType) {
        "Regulador" -> "Número de serie del regulador"
        "Cilindro" -> "Número de serie del cilindro"
        "NFC" -> "ID de etiqueta NFC"
        "IDROM" -> "ID ROM a consultar"
        "Vehiculo" -> "Datos del vehículo"
        else -> "Dato a buscar"
    }

    /**
     * Regulador and Cilindro share one placeholder, so only the label tells them apart.
     */
    fun getSearchFieldPlaceholder(searchType: String): String = when (searchType) {
        "Regulador" -> "Ingrese número de serie"
        "Cilindro" -> "Ingrese número de serie"
        "NFC" -> "Ingrese ID de etiqueta NFC"
        "IDROM" -> "Ingrese ID ROM"
        "Vehiculo" -> "Ingrese placa o VIN"
        else -> "Ingrese dato"
    }

    /**
     * Only the NFC and IDROM texts mention reading from hardware as well as typing.
     */
    fun getSearchTypeInfo(searchType: String): String = when (searchType) {
        "Regulador" -> "⚙️ Ingrese el número de serie del regulador para consultar su información técnica, especificaciones, registros de calibración y historial de servicio."
        "Cilindro" -> "🛢️ Ingrese el número de serie del cilindro para consultar su información técnica, historial de mantenimiento, certificaciones y estado actual de operación."
        "NFC" -> "📱 Puede ingresar manualmente el ID de la etiqueta NFC o leerla directamente acercando la etiqueta al dispositivo. Esta consulta mostrará toda la información asociada a la etiqueta NFC."
        "IDROM" -> "💾 Puede ingresar manualmente el ID ROM o leerlo directamente desde un iButton conectado por USB. Esta consulta mostrará toda la información asociada al dispositivo."
        "Vehiculo" -> "🚗 Puede buscar por placa del vehículo o número VIN. La búsqueda mostrará información completa del vehículo registrado incluyendo datos técnicos, historial de inspecciones y estado actual."
        else -> "Seleccione un tipo de consulta para ver información detallada sobre cómo realizar la búsqueda."
    }
}
