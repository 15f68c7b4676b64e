/*
 * Wraps IButtonFormatter so that formatting a ROM ID never throws to callers: any failure is
 * logged and becomes the literal string "ERROR". validateAndFormat builds on execute. It checks
 * the format first, then compares against that sentinel to catch a formatting failure, and maps
 * each outcome to an IButtonResult.
 */
package com.cysarix.socanextapp.ibutton.domain.usecases

import com.cysarix.socanextapp.ibutton.domain.models.IButtonResult
import com.cysarix.socanextapp.ibutton.utils.IButtonFormatter
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger

/**
 * Caso de uso para formatear ROM IDs
 */
class FormatRomIdUseCase {
    
    fun execute(romId: ByteArray): String {
        IButtonLogger.debugManager("Formateando ROM ID de ${romId.size} bytes")
        
        // The formatted ID is logged as a ROM read only on success. Any exception yields the
        // literal "ERROR" instead.
        return try {
            val formatted = IButtonFormatter.formatRomId(romId)
            IButtonLogger.logRomIdRead(formatted)
            formatted
        } catch (e: Exception) {
            IButtonLogger.error("FormatRomIdUseCase", "Error al formatear ROM ID", e)
            "ERROR"
        }
    }
    
    fun executeWithSeparator(romId: ByteArray, separator: String): String {
        IButtonLogger.debugManager("Formateando ROM ID con separador '$separator'")
        
        return try {
            IButtonFormatter.formatRomIdWithSeparator(romId, separator)
        } catch (e: Exception) {
            IButtonLogger.error("FormatRomIdUseCase", "Error al formatear ROM ID con separador", e)
            "ERROR"
        }
    }
    
    fun validateAndFormat(romId: ByteArray): IButtonResult {
        return try {
            // Validar formato
            if (!IButtonFormatter.isValidRomIdFormat(romId)) {
                // This failure is flagged non-retryable, unlike the later ones. The size in the
                // message is the input's actual length.
                return IButtonResult.Error("Formato de ROM ID inválido: ${romId.size} bytes (esperado: 8)", isRetryable = false)
            }
            
            // Formatear
            val formatted = execute(romId)
            // execute swallows formatter exceptions, so comparing with its sentinel is the only
            // way to tell that formatting failed.
            if (formatted == "ERROR") {
                return IButtonResult.Error("Error al formatear ROM ID válido", isRetryable = true)
            }
            
            IButtonResult.Success(emptyList(), 1)
            
        } catch (e: Exception) {
            IButtonLogger.error("FormatRomIdUseCase", "Error en validación y formateo", e)
            IButtonResult.Error("Error inesperado al procesar ROM ID: ${e.message}", e, isRetryable = true)
        }
    }
}
