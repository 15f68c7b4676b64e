package com.cysarix.socanextapp.ibutton.utils

object IButtonFormatter {

    /**
     * Convierte un ByteArray de ROM ID a string hexadecimal
     */
    fun formatRomId(romId: ByteArray): String {
        return romId.joinToString("") { "%02X".format(it) }
    }
    
    /**
     * Convierte un ByteArray de ROM ID a string hexadecimal con separador
     */
    fun formatRomIdWithSeparator(romId: ByteArray, separator: String = ""): String {
        return romId.joinToString(separator) { "%02X".format(it) }
    }
    
    /**
     * Convierte un string hexadecimal a ByteArray
     */
    fun parseHexString(hexString: String): ByteArray {
        // Every non-hex character is dropped, so any separator is accepted. An odd digit count
        // leaves a one-digit last chunk, e.g. "ABC" gives 0xAB, 0x0C.
        val cleanHex = hexString.replace(Regex("[^0-9A-Fa-f]"), "")
        return cleanHex.chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }
    
    /**
     * Formatea el tiempo de lectura para mostrar cuándo se leyó el botón
     */
    fun formatReadTime(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        
        return when {
            // Integer division truncates, so 125000 ms shows "2m". A future timestamp gives a
            // negative diff and shows "Ahora".
            diff < 1000 -> "Ahora"
            diff < 60000 -> "${diff / 1000}s"
            diff < 3600000 -> "${diff / 60000}m"
            else -> "${diff / 3600000}h"
        }
    }
    
    /**
     * Valida si un ROM ID tiene el formato correcto
     */
    fun isValidRomIdFormat(romId: ByteArray): Boolean {
        return romId.size == 8
    }
    
    /**
     * Valida si un string hexadecimal representa un ROM ID válido
     */
    fun isValidRomIdString(romIdString: String): Boolean {
        val cleanString = romIdString.replace(Regex("[^0-9A-Fa-f]"), "")
        // Only hex digits are counted, and separators are ignored.
        return cleanString.length == 16
    }
    
    /**
     * Formatea un mensaje de error para mostrar al usuario
     */
    fun formatErrorMessage(baseMessage: String, context: String? = null): String {
        return if (context != null) {
            "$baseMessage: $context"
        } else {
            baseMessage
        }
    }
}
