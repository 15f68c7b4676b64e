/*
 * Checks a raw ROM ID, its 16-hex-digit text form, and a ROM ID paired with a device name, each
 * returning a plain boolean. Every rejection logs a warning naming the reason, and every
 * acceptance logs at info level. The class holds no state.
 */
package com.cysarix.socanextapp.ibutton.domain.usecases

import com.cysarix.socanextapp.ibutton.utils.IButtonLogger

/**
 * Caso de uso para validar iButtons
 */
class ValidateIButtonUseCase {
    
    /**
     * Checks run in order: null, size exactly 8, all 0x00, then all 0xFF. The first failure logs
     * and returns false. For example, eight 0xFF bytes pass the size and zero checks and fail the
     * last one.
     */
    fun isValidRomId(romId: ByteArray?): Boolean {
        if (romId == null) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ROM ID es null")
            return false
        }
        
        if (romId.size != 8) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ROM ID tiene tamaño incorrecto: ${romId.size}")
            return false
        }
        
        // Verificar que no sea todo ceros
        if (romId.all { it == 0.toByte() }) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ROM ID es todo ceros")
            return false
        }
        
        // Verificar que no sea todo 0xFF
        if (romId.all { it == 0xFF.toByte() }) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ROM ID es todo 0xFF")
            return false
        }
        
        // Logs the ID as two uppercase hex digits per byte, so a valid ID logs as 16 characters.
        IButtonLogger.info("ValidateIButtonUseCase", "ROM ID válido: ${romId.joinToString("") { "%02X".format(it) }}")
        return true
    }
    
    fun isValidFormattedId(formattedId: String?): Boolean {
        // isNullOrBlank lets the compiler treat formattedId as non-null below. The regex accepts
        // either letter case, which is why only the all-F check uppercases first.
        if (formattedId.isNullOrBlank()) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ID formateado está vacío")
            return false
        }
        
        // Verificar formato de 16 caracteres hexadecimales
        if (!formattedId.matches(Regex("^[0-9A-Fa-f]{16}$"))) {
            IButtonLogger.warning("ValidateIButtonUseCase", "ID formateado tiene formato incorrecto: $formattedId")
            return false
        }
        
        // Verificar que no sea todo ceros
        if (formattedId == "0000000000000000") {
            IButtonLogger.warning("ValidateIButtonUseCase", "ID formateado es todo ceros")
            return false
        }
        
        // Verificar que no sea todo F
        if (formattedId.uppercase() == "FFFFFFFFFFFFFFFF") {
            IButtonLogger.warning("ValidateIButtonUseCase", "ID formateado es todo F")
            return false
        }
        
        IButtonLogger.info("ValidateIButtonUseCase", "ID formateado válido: $formattedId")
        return true
    }
    
    fun isValidDevice(romId: ByteArray?, deviceName: String?): Boolean {
        // Both checks run even when the ROM ID fails, so a bad ID and a blank name each log their
        // own warning.
        val romIdValid = isValidRomId(romId)
        val nameValid = !deviceName.isNullOrBlank()
        
        if (!nameValid) {
            IButtonLogger.warning("ValidateIButtonUseCase", "Nombre de dispositivo inválido: $deviceName")
        }
        
        return romIdValid && nameValid
    }
}
