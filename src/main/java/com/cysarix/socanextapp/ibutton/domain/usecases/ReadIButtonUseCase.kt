/*
 * Runs one iButton read through the repository. It checks for a USB device and permission, clears
 * the repository's previous error, triggers readIButtons, then takes the first value of
 * detectedDevices. Each (romId, formattedId) pair becomes an IButtonDevice marked valid and
 * stamped with the current time, and the list is returned in a Success. An empty list is reported
 * as an Error instead.
 */
package com.cysarix.socanextapp.ibutton.domain.usecases

import com.cysarix.socanextapp.ibutton.core.IButtonRepositoryInterface
import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice
import com.cysarix.socanextapp.ibutton.domain.models.IButtonResult
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

class ReadIButtonUseCase(private val repository: IButtonRepositoryInterface) {
    
    /**
     * Never throws, except to propagate cancellation. It checks for a device, then permission, then reads. Each missing step or
     * exception ends in an Error before anything later runs.
     */
    suspend fun execute(): IButtonResult {
        return try {
            IButtonLogger.logOperationStart("Lectura de iButton")
            
            // Verificar si hay dispositivo USB
            if (!repository.hasUsbDevice()) {
                IButtonLogger.warning("ReadIButtonUseCase", "No se encontró dispositivo USB")
                return IButtonResult.Error("No se encontró dispositivo USB conectado")
            }
            
            // Verificar permisos USB
            if (!repository.hasUsbPermission()) {
                IButtonLogger.warning("ReadIButtonUseCase", "Sin permisos USB")
                // Permission is requested only when it is not already held. A denial returns
                // before clearError or readIButtons runs.
                val permissionGranted = repository.requestUsbPermission()
                if (!permissionGranted) {
                    return IButtonResult.Error("Permisos USB denegados")
                }
            }
            
            // Limpiar errores previos
            repository.clearError()
            
            // Iniciar lectura
            repository.readIButtons()
            
            // Obtener dispositivos detectados
            val detectedRomIds = repository.detectedDevices.first()
            
            // Only the first value of detectedDevices after the read is looked at. If that list is
            // empty, no devices are built.
            if (detectedRomIds.isEmpty()) {
                IButtonLogger.warning("ReadIButtonUseCase", "No se detectaron iButtons")
                return IButtonResult.Error("No se detectaron iButtons")
            }
            
            // Convertir ROM IDs a dispositivos
            val devices = detectedRomIds.map { (romId, formattedId) ->
                IButtonDevice(
                    romId = romId,
                    formattedRomId = formattedId,
                    deviceType = "iButton",
                    isValid = true,
                    timestamp = System.currentTimeMillis()
                )
            }
            
            IButtonLogger.info("ReadIButtonUseCase", "Se detectaron ${devices.size} iButtons")
            IButtonResult.Success(devices)
            
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this clause must come before the
            // generic one, or cancellation would be returned as an Error.
            throw e
        } catch (e: Exception) {
            IButtonLogger.error("ReadIButtonUseCase", "Error en lectura de iButton", e)
            // A null exception message appears as the text "null" in the error string.
            IButtonResult.Error("Error durante la lectura: ${e.message}")
        }
    }
}
