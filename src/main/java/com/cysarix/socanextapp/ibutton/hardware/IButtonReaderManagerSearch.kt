package com.cysarix.socanextapp.ibutton.hardware

import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/*
 * =====================================================================================
 * MÉTODOS DE BÚSQUEDA 1-WIRE - IButtonReaderManager
 * =====================================================================================
 *
 * Extension functions con la búsqueda de dispositivos sobre el bus 1-Wire.
 *
 * @see IButtonReaderManager Para la implementación principal
 */

/**
 * Búsqueda con timeouts específicos
 */
suspend fun IButtonReaderManager.searchAddresses(searchTimeoutMs: Int, onewireTimeoutMs: Int): Boolean {
    // Blocking USB transfers run on the IO dispatcher. The finally block resets the bus after
    // every outcome, including success, failure and an exception.
    return withContext(Dispatchers.IO) {
        try {
            searchDevices(searchTimeoutMs, onewireTimeoutMs)
        } catch (e: Exception) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "Error en la búsqueda de dispositivos", e)
            // After an exception, callers see no devices, even if some were stored before it was
            // thrown.
            deviceCount = 0
            false
        } finally {
            oneWireReset()
        }
    }
}

/**
 * Realiza búsqueda de dispositivos iButton
 * Implementa el protocolo de búsqueda one-wire estándar
 */
private suspend fun IButtonReaderManager.searchDevices(searchTimeoutMs: Int, onewireTimeoutMs: Int): Boolean {
    IButtonLogger.info("com.cysarix.socanextapp-iButton", "Iniciando búsqueda con timeouts: Search=${searchTimeoutMs}ms, OneWire=${onewireTimeoutMs}ms")

    // Configurar el timeout específico para operaciones 1-Wire
    this.onewireTimeoutMs = onewireTimeoutMs

    // This exits before any search state is touched, but onewireTimeoutMs has already been
    // overwritten.
    if (conn == null || epIN == null || epOUT == null) {
        IButtonLogger.error("com.cysarix.socanextapp-iButton", "No hay conexión USB activa")
        return false
    }

    deviceCount = 0

    // Inicializar variables de búsqueda
    LastDiscrepancy = 0
    LastDeviceFlag = false
    ROM_NO = ByteArray(8)
    // ROM_NO_LIST has 10 slots indexed by deviceCount. The search loop stores at most three ROMs,
    // so the index stays in range.
    ROM_NO_LIST = Array(10) { ByteArray(8) }

    // Estado limpiado completamente
    IButtonLogger.debugHardware("Variables de estado limpiadas: ROM_NO=${ROM_NO.joinToString("") { "%02X".format(it) }}")

    // Reintentar el reset del bus 1-Wire
    val maxRetries = 3

    var resetSuccess = false
    var attempts = 0

    // attempts only grows on failure, so the success log reports how many tries failed first (0 on
    // the first try). A 100 ms pause follows every failure, including the last one.
    while (attempts < maxRetries && !resetSuccess) {
        resetSuccess = oneWireReset()
        if (!resetSuccess) {
            attempts++
            IButtonLogger.debugHardware("Intento de reset $attempts/$maxRetries falló")
            delay(100) // Pequeña pausa entre intentos
        } else {
            IButtonLogger.debugHardware("Reset del bus 1-Wire exitoso en intento $attempts")
        }
    }

    if (!resetSuccess) {
        IButtonLogger.error("com.cysarix.socanextapp-iButton", "No se pudo resetear el bus 1-Wire después de $maxRetries intentos")
        return false
    }

    // Variables para tracking de dispositivos únicos encontrados
    val foundDevices = mutableSetOf<String>()
    var searchAttempts = 0
    val maxSearchAttempts = 3

    // Realizar búsqueda con detección de dispositivos únicos
    while (oneWireSearch() && searchAttempts < maxSearchAttempts) {
        // Every search that returns true counts, valid or not. oneWireSearch() is evaluated before
        // the limit check, so it runs once more after the third attempt and that ROM is ignored.
        searchAttempts++
        val hasData = ROM_NO.any { it.toInt() != 0 }
        val hasNoResidualPattern = !isResidualDataPattern(ROM_NO)
        val hasValidStructure = isValidRomStructure(ROM_NO)

        // Sixteen uppercase hex digits, one pair per byte, e.g. 0x01 then 0xAB gives "01AB…". This
        // string is the deduplication key.
        val deviceId = ROM_NO.joinToString("") { "%02X".format(it) }

        // Validación integral de ROM válido
        if (hasData && hasNoResidualPattern && hasValidStructure) {
            if (!foundDevices.contains(deviceId)) {
                // Dispositivo válido y ÚNICO encontrado
                foundDevices.add(deviceId)

                // Guardar el ROM_NO para conservar todos los dispositivos encontrados
                ROM_NO.copyInto(ROM_NO_LIST[deviceCount])
                // The ROM is kept whether or not verifyPhysicalPresence() succeeds; that result
                // only changes the log.
                deviceCount++

                IButtonLogger.debugHardware("✅ iButton VÁLIDO detectado: $deviceId")

                // Verificación adicional de presencia física del dispositivo
                if (verifyPhysicalPresence()) {
                    IButtonLogger.debugHardware("✅ Presencia física confirmada para: $deviceId")
                } else {
                    IButtonLogger.debugHardware("\u26a0\ufe0f Advertencia: No se pudo confirmar presencia física para: $deviceId")
                }
            } else {
                IButtonLogger.debugHardware("iButton duplicado ignorado: $deviceId")
            }
        } else {
            // Rechazar datos residuales o inválidos con logging detallado
            val reason = when {
                !hasData -> "ROM vacío"
                !hasNoResidualPattern -> "Patrón residual"
                !hasValidStructure -> "Estructura inválida"
                else -> "Desconocido"
            }
            IButtonLogger.debugHardware("❌ ID rechazado ($reason): $deviceId")
            ROM_NO = ByteArray(8) // Limpiar ROM_NO inválido
        }
    }

    // Later slots keep their data, but the count exposes only ROM_NO_LIST[0].
    if (deviceCount > 1) {
        IButtonLogger.debugHardware("Se encontraron $deviceCount dispositivos, reportando solo el primero")
        // Tomar solo el primer dispositivo encontrado
        deviceCount = 1
    }

    if (deviceCount != 0) {
        IButtonLogger.debugHardware("✅ Búsqueda finalizada exitosamente. Dispositivos válidos encontrados: $deviceCount")
    } else {
        // All search state is cleared so a failed search leaves no earlier ROM behind.
        IButtonLogger.debugHardware("❌ No se encontraron dispositivos válidos - Limpiando estado completamente")
        LastDiscrepancy = 0
        LastDeviceFlag = false
        ROM_NO = ByteArray(8)
        ROM_NO_LIST = Array(10) { ByteArray(8) }
    }

    return deviceCount > 0
}
