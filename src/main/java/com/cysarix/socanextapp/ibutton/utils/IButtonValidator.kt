/*
 * Checks iButton ROM IDs, given as raw bytes or as hex text, and reports every rule that fails
 * instead of stopping at the first one. Each validate method collects errors, warnings and a
 * details map, and sets isValid only when no error was added. It then logs the outcome through
 * IButtonLogger and returns a ValidationResult. validateRomId also recomputes the check byte with
 * calculateCrc8 over the first seven bytes. hexStringToByteArray turns text into bytes and returns
 * null instead of throwing.
 */
package com.cysarix.socanextapp.ibutton.utils

class IButtonValidator {
    
    companion object {
        private const val IBUTTON_ROM_SIZE = 8
        private const val FORMATTED_ID_LENGTH = 16
        
        // Códigos de familia válidos para iButtons comunes
        private val VALID_FAMILY_CODES = setOf(
            0x01, 0x02, 0x04, 0x05, 0x06, 0x08, 0x09, 0x0A, 0x0B, 0x0C,
            0x0F, 0x10, 0x12, 0x14, 0x16, 0x18, 0x1A, 0x1C, 0x1D, 0x1F,
            0x20, 0x21, 0x22, 0x23, 0x24, 0x26, 0x27, 0x28, 0x29, 0x2C,
            0x2D, 0x30, 0x31, 0x33, 0x37, 0x3A, 0x41, 0x42, 0x43, 0x89
        )
    }

    /**
     * Warnings never affect isValid. Callers read errors and warnings separately, and details
     * holds display values such as the hex form and the CRC values.
     */
    data class ValidationResult(
        val isValid: Boolean,
        val errors: List<String> = emptyList(),
        val warnings: List<String> = emptyList(),
        val details: Map<String, Any> = emptyMap()
    ) {
        fun hasErrors(): Boolean = errors.isNotEmpty()
        fun hasWarnings(): Boolean = warnings.isNotEmpty()
    }

    /**
     * Valida un ROM ID completo
     */
    fun validateRomId(romId: ByteArray?): ValidationResult {
        val errors = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        val details = mutableMapOf<String, Any>()

        // A null input returns at once with empty details, so nothing is logged.
        if (romId == null) {
            errors.add("ROM ID es null")
            return ValidationResult(false, errors, warnings, details)
        }

        details["size"] = romId.size
        details["hexString"] = romId.joinToString("") { "%02X".format(it) }

        // Validar tamaño
        if (romId.size != IBUTTON_ROM_SIZE) {
            errors.add("ROM ID debe tener exactamente $IBUTTON_ROM_SIZE bytes (actual: ${romId.size})")
        }

        // Validar que no sea todo ceros
        if (romId.all { it.toInt() == 0 }) {
            // For an empty array, both this all-zero check and the all-0xFF check pass vacuously.
            // An empty input therefore gets the size error plus both of these errors.
            errors.add("ROM ID no puede ser todo ceros")
        }

        // Validar que no sea todo 0xFF
        if (romId.all { (it.toInt() and 0xFF) == 0xFF }) {
            errors.add("ROM ID no puede ser todo 0xFF")
        }

        // Validar código de familia
        if (romId.isNotEmpty()) {
            // Masking with 0xFF turns a signed byte such as -119 into 137 (0x89), so it can match
            // the int set. An unknown code only adds a warning.
            val familyCode = romId[0].toInt() and 0xFF
            details["familyCode"] = "0x%02X".format(familyCode)
            
            if (!VALID_FAMILY_CODES.contains(familyCode)) {
                warnings.add("Código de familia no reconocido: 0x%02X".format(familyCode))
            }
        }

        // Validar CRC (usando algoritmo CRC-8)
        if (romId.size == IBUTTON_ROM_SIZE) {
            // The eighth byte must equal the CRC of bytes 0 to 6. For any other size this check is
            // skipped, because the size error already applies.
            val expected = calculateCrc8(romId.sliceArray(0..6))
            val actual = romId[7].toInt() and 0xFF
            details["providedCrc"] = "0x%02X".format(actual)
            details["calculatedCrc"] = "0x%02X".format(expected)
            
            if (expected != actual) {
                errors.add("CRC inválido. Esperado: 0x%02X, Actual: 0x%02X".format(expected, actual))
            }
        }

        val isValid = errors.isEmpty()
        
        if (isValid) {
            IButtonLogger.info("IButtonValidator", "ROM ID válido: ${details["hexString"]}")
        } else {
            IButtonLogger.error("IButtonValidator", "ROM ID inválido: ${errors.joinToString(", ")}")
        }

        return ValidationResult(isValid, errors, warnings, details)
    }

    /**
     * Valida el ID formateado (16 caracteres hex)
     */
    fun validateFormattedId(formattedId: String?): ValidationResult {
        val errors = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        val details = mutableMapOf<String, Any>()

        if (formattedId.isNullOrBlank()) {
            errors.add("ID formateado está vacío o es null")
            return ValidationResult(false, errors, warnings, details)
        }

        details["length"] = formattedId.length
        details["value"] = formattedId

        // Validar longitud
        if (formattedId.length != FORMATTED_ID_LENGTH) {
            // The length and character checks are independent, so an input like "12G" gets both a
            // length error and a hex error.
            errors.add("ID formateado debe tener exactamente $FORMATTED_ID_LENGTH caracteres (actual: ${formattedId.length})")
        }

        // Validar que solo contenga caracteres hexadecimales
        if (!formattedId.matches(Regex("^[0-9A-Fa-f]+$"))) {
            errors.add("ID formateado debe contener solo caracteres hexadecimales")
        }

        // Validar que no sea todo ceros
        if (formattedId.equals("0000000000000000", ignoreCase = true)) {
            // This is an exact match against sixteen zeros, so shorter all-zero strings are caught
            // only by the length check.
            errors.add("ID formateado no puede ser todo ceros")
        }

        // Validar que no sea todo F
        if (formattedId.equals("FFFFFFFFFFFFFFFF", ignoreCase = true)) {
            errors.add("ID formateado no puede ser todo F")
        }

        val isValid = errors.isEmpty()
        
        if (isValid) {
            IButtonLogger.info("IButtonValidator", "ID formateado válido: $formattedId")
        } else {
            IButtonLogger.error("IButtonValidator", "ID formateado inválido: ${errors.joinToString(", ")}")
        }

        return ValidationResult(isValid, errors, warnings, details)
    }

    /**
     * Calcula CRC-8 usando el algoritmo de iButton
     */
    private fun calculateCrc8(data: ByteArray): Int {
        // Each byte is XORed into crc, then eight steps shift it right, XORing 0x8C whenever the
        // dropped low bit was 1. For example, data [0x01] goes 0x8C, 0x46, 0x23, 0x9D, 0xC2, 0x61,
        // 0xBC and ends at 0x5E.
        var crc = 0
        
        for (byte in data) {
            crc = crc xor (byte.toInt() and 0xFF)
            for (i in 0 until 8) {
                if ((crc and 0x01) != 0) {
                    crc = (crc shr 1) xor 0x8C
                } else {
                    crc = crc shr 1
                }
            }
        }
        
        return crc and 0xFF
    }

    /**
     * Convierte un string hexadecimal a ByteArray
     */
    fun hexStringToByteArray(hexString: String): ByteArray? {
        return try {
            // An odd length returns null without logging. A non-hex pair makes toInt(16) throw,
            // and the catch logs it and returns null. An empty string gives an empty array. Unlike
            // IButtonFormatter.parseHexString, separators are not stripped first.
            if (hexString.length % 2 != 0) {
                return null
            }
            
            ByteArray(hexString.length / 2) { i ->
                val hex = hexString.substring(i * 2, i * 2 + 2)
                hex.toInt(16).toByte()
            }
        } catch (e: Exception) {
            IButtonLogger.error("IButtonValidator", "Error convirtiendo hex string a ByteArray", e)
            null
        }
    }
}
