package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Utility para formatear y validar IDs de chip
 */
object ChipIdFormatter {
    
    /**
     * Formatea un ID de chip a mayúsculas
     */
    fun format(chipId: String): String {
        return chipId.uppercase()
    }
    
    /**
     * Valida que un chip ID tenga al menos el número mínimo de caracteres
     */
    fun isValid(chipId: String, minLength: Int = 5): Boolean {
        // Only length is checked, not content: "ABCDE" and five spaces both pass the default
        // minimum.
        return chipId.length >= minLength
    }
    
    /**
     * Valida que un chip ID sea válido según el tipo de chip
     * @param chipId El ID del chip a validar
     * @param chipType El código del tipo de chip (QR, NFC, IBUTTON)
     */
    fun isValidForChipType(chipId: String, chipType: String?): Boolean {
        // The match ignores case, so "iButton" counts; a null type falls back to the
        // five-character minimum.
        val isIButton = chipType?.uppercase() == "IBUTTON"
        return if (isIButton) {
            // iButton requiere exactamente 16 caracteres
            chipId.length == 16
        } else {
            // Otros tipos solo necesitan mínimo 5 caracteres
            isValid(chipId)
        }
    }
    
    /**
     * Obtiene un mensaje de validación según el tipo de chip
     * @param chipId El ID del chip a validar
     * @param chipType El código del tipo de chip
     */
    fun getValidationMessage(chipId: String, chipType: String?): String? {
        val isIButton = chipType?.uppercase() == "IBUTTON"
        return if (isIButton) {
            when {
                // Empty input returns null, the same as a valid ID, so no message appears before
                // typing; callers still need isValidForChipType to block submission.
                chipId.isEmpty() -> null // No mostrar nada si está vacío
                chipId.length < 16 -> "ID demasiado corto (${chipId.length}/16)"
                chipId.length > 16 -> "ID demasiado largo (${chipId.length}/16)"
                else -> null // Válido
            }
        } else {
            when {
                chipId.isEmpty() -> null
                chipId.length < 5 -> "ID demasiado corto (${chipId.length}/5)"
                else -> null // Válido
            }
        }
    }
}
