package com.cysarix.socanextapp.data.models

/**
 * message is Any? because Gson reads JSON text as String and objects as Map.
 */
data class UpdateChipResponse(
    val statusCode: Int,
    val message: Any? = null
) {
    // Convertir el mensaje a String para simplificar el manejo
    val messageAsString: String
        get() = when (message) {
            is String -> message
            is Map<*, *> -> message.toString()
            else -> message?.toString() ?: "Error desconocido"
        }
}
