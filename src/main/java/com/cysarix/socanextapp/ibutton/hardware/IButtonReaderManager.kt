package com.cysarix.socanextapp.ibutton.hardware

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import com.cysarix.socanextapp.ibutton.core.IButtonConstants
import com.cysarix.socanextapp.ibutton.utils.IButtonLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Gestor de comunicación USB para lectores de iButton basados en DS2490
 * 
 * Esta clase encapsula toda la lógica de comunicación USB con dispositivos iButton,
 * incluyendo la inicialización del bridge USB-1Wire, enumeración de dispositivos 1-Wire,
 * y lectura de direcciones ROM de 64 bits.
 */
class IButtonReaderManager() {
    
    companion object {
        private const val TAG = "com.cysarix.socanextapp-iButton"
        
        // Comandos de búsqueda 1-Wire
        private const val SEARCH_ROM = 240
        private const val SEARCH_FIRST = 255
        private const val SEARCH_NEXT = 0
        
        // Información de dispositivos compatibles
        private const val DS2490_VENDOR_ID = 1274
        private const val DS2490_PRODUCT_ID = 9360
    }

    // Objetos USB principales
    private var mUsbManager: UsbManager? = null
    private var mDevice: UsbDevice? = null
    private var mUsbRequest: UsbRequest? = null
    private var conn: UsbDeviceConnection? = null
    
    // Endpoints USB
    private var epIN: UsbEndpoint? = null
    private var epOUT: UsbEndpoint? = null
    private var epINT: UsbEndpoint? = null
    
    // Variables para búsquedas 1-Wire multi-dispositivo
    var deviceCount: Int = 0
        private set
    private var LastDiscrepancy = 0
    private var LastDeviceFlag = false
    /**
     * Holds the ROM of the current or most recent search pass, and also serves as the branch
     * history for the next pass.
     */
    private var ROM_NO = ByteArray(8)
    /**
     * Fixed capacity of 10 ROMs of 8 bytes each. searchAddresses stops adding when it is full.
     */
    private var ROM_NO_LIST = Array(10) { ByteArray(8) }

    // Timeout de 1-Wire
    private var onewireTimeoutMs = 1000
    
    /**
     * Obtiene la lista de direcciones ROM encontradas en la última búsqueda
     * @return Array de arrays de bytes, cada uno representando una dirección ROM de 8 bytes
     */
    fun getRomList(): Array<ByteArray> {
        // This returns the internal array itself, not a copy. closeConnection replaces the field,
        // so an array obtained earlier keeps its old contents.
        return ROM_NO_LIST
    }
    
    /**
     * Configura el manager con el dispositivo USB específico
     * Debe llamarse antes de cualquier operación USB
     * 
     * @param usbManager Administrador USB del sistema
     * @param device Dispositivo USB específico a gestionar
     */
    fun configure(usbManager: UsbManager, device: UsbDevice) {
        // Evitar reconfiguración si ya está configurado
        if (mUsbManager != null && mDevice != null && conn != null) {
            IButtonLogger.debugHardware("configure: Ya estaba configurado - conn: ${conn != null}")
            return
        }
        
        mUsbManager = usbManager
        mDevice = device
        mUsbRequest = UsbRequest()
        // openDevice may return null. conn then stays null, and every later transfer returns
        // false, 0 or empty.
        conn = usbManager.openDevice(device) // Abrir conexión USB inmediatamente
        IButtonLogger.debugHardware("IButtonReaderManager configurado con dispositivo: ${device.deviceName}")
        IButtonLogger.debugHardware("configure: Conexión USB abierta exitosamente - conn: ${conn != null}")

    }
    
    /**
     * Abre todos los endpoints USB necesarios (IN, OUT, INT) y reclama la interfaz usada.
     * Debe llamarse antes de cualquier lectura/escritura USB.
     * Ejecutada en contexto IO para evitar bloquear el hilo principal.
     */
    suspend fun openUsbEndpoints(timeoutMs: Int = 2000): Boolean = withContext(Dispatchers.IO) {
        val device = mDevice ?: return@withContext false
        val connection = conn ?: return@withContext false
        
        // Iterar sobre todas las interfaces del dispositivo; reclamar la primera disponible
        for (iface in 0 until device.interfaceCount) {
            val intf: UsbInterface = device.getInterface(iface)
            var tieneIN = false
            var tieneOUT = false
            
            for (i in 0 until intf.endpointCount) {

                // Detectar endpoints según su tipo y dirección
                when {

                    // Endpoint bulk IN: para recibir datos desde el dispositivo
                    intf.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                            intf.getEndpoint(i).direction == UsbConstants.USB_DIR_IN
                            -> {
                        epIN = intf.getEndpoint(i)
                        tieneIN = true
                    }

                    // Endpoint bulk OUT: para enviar datos al dispositivo
                    intf.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                            intf.getEndpoint(i).direction == UsbConstants.USB_DIR_OUT
                            -> {
                        epOUT = intf.getEndpoint(i)
                        tieneOUT = true
                    }

                    // Endpoint interrupción IN: para recibir notificaciones del dispositivo
                    intf.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_INT && intf.getEndpoint(i)
                        .direction == UsbConstants.USB_DIR_IN -> {
                        epINT = intf.getEndpoint(i)
                    }
                }
            }

            // Si la interfaz tiene los endpoints bulk requeridos, reclamarla
            if (tieneIN && tieneOUT) {
                // Passing true makes Android detach any kernel driver bound to the interface
                // before claiming it.
                val interfaceClaimed = connection.claimInterface(intf, true)
                if (interfaceClaimed) {
                    // Log resumido para depuración
                    IButtonLogger.debugHardware("USB endpoints abiertos (timeout=$timeoutMs): IN=${epIN != null}, OUT=${epOUT != null}, INT=${epINT != null}")
                    return@withContext true
                }
            }
        }
        IButtonLogger.debugHardware("No se pudo configurar ninguna interfaz USB (sin endpoints compatibles). IN=${epIN != null} OUT=${epOUT != null} INT=${epINT != null}")
        false
    }

    /**
     * Ejecuta el reset de un bus 1-Wire
     */
    private suspend fun oneWireReset(): Boolean = withContext(Dispatchers.IO) {
        try {
            IButtonLogger.debugHardware("=== INICIANDO ONE-WIRE RESET (Protocolo Original) ===")
            if (conn == null) {
                IButtonLogger.error(TAG, "Conexión USB no válida para reset")
                return@withContext false
            }
            val result: Int? = conn?.controlTransfer(0x40, IButtonConstants.COMM_CMD, 0x0C4B, 1, null, 0, onewireTimeoutMs)
            IButtonLogger.debugHardware("Resultado reset: $result")
            // A null result (no connection) and a negative result both count as a failed reset.
            val success = if (result != null) result >= 0 else false
            if (success) {
                IButtonLogger.debugHardware("✓ ONE-WIRE RESET EXITOSO")
            } else {
                IButtonLogger.error(TAG, "Error en reset 1-Wire: $result")
            }
            success
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error en oneWireReset", e)
            false
        }
    }
    
    /**
     * Envía un solo byte al bus 1-Wire (implementación original bit a bit)
     */
    private suspend fun oneWireWrite(data: Byte): Boolean = withContext(Dispatchers.IO) {
        try {
            if (conn == null) return@withContext false
            // Implementación original: enviar bit por bit
            for (i in 0..7) {
                // Bits go out least significant first. For 0xF0, that is 0, 0, 0, 0, 1, 1, 1, 1.
                val bit = (data.toInt() shr i) and 0x01
                if (!oneWireWriteBit(bit)) {
                    return@withContext false
                }
            }
            true
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error en oneWireWrite", e)
            false
        }
    }
    
    /**
     * Envía una secuencia de bytes al bus 1-Wire
     */
    private suspend fun oneWireWrite(data: ByteArray): Boolean = withContext(Dispatchers.IO) {
        if (epOUT == null || conn == null) return@withContext false
        
        // Envío de los datos por bulkTransfer seguido del comando de control
        val bulkResult = conn?.bulkTransfer(epOUT, data, data.size, onewireTimeoutMs)
        // The control transfer runs even if the bulk transfer failed. The write succeeds only when
        // both return a non-negative value.
        val controlResult = conn?.controlTransfer(0x40, IButtonConstants.COMM_CMD, 0x1075, data.size, null, 0, onewireTimeoutMs)
        (bulkResult ?: -1) >= 0 && (controlResult ?: -1) >= 0
    }
    
    /**
     * Lee un solo byte desde el bus 1-Wire
     */
    private suspend fun oneWireRead(): Byte = withContext(Dispatchers.IO) {
        try {
            if (conn == null || epIN == null) {
                IButtonLogger.debugHardware("oneWireRead: Conexión o endpoint nulo")
                return@withContext 0
            }
            val buffer = ByteArray(1)
            val result: Int? = conn?.bulkTransfer(epIN, buffer, 1, onewireTimeoutMs)
            IButtonLogger.debugHardware("oneWireRead: bulkTransfer resultado = $result")
            // A failed read, an empty read, a missing connection or an exception all return 0, the
            // same as a real 0x00 byte.
            val data: Byte = if ((result ?: -1) > 0) {
                buffer[0]
            } else {
                0
            }
            IButtonLogger.debugHardware(String.format("oneWireRead: Byte leído = %02X", data))
            data
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error en oneWireRead", e)
            0
        }
    }

    /**
     * Lee una secuencia de bytes desde el bus 1-Wire
     */
    private suspend fun oneWireRead(byteCount: Int): ByteArray = withContext(Dispatchers.IO) {
        if (epIN == null || conn == null) return@withContext ByteArray(0)
        val buffer = ByteArray(byteCount)
        val result: Int? = conn?.bulkTransfer(epIN, buffer, byteCount, onewireTimeoutMs)
        // Only a negative result counts as a failure. A short read still returns the whole buffer,
        // with the unread bytes left at 0.
        if ((result ?: -1) < 0) {
            ByteArray(0)
        } else {
            buffer
        }
    }

    /**
     * Escribe un bit en el bus 1-Wire
     */
    private suspend fun oneWireWriteBit(bit: Int): Boolean = withContext(Dispatchers.IO) {
        if (conn == null) return@withContext false
        // shl and or are infix calls of equal precedence applied left to right, so bit 1 gives
        // 0x0229 and bit 0 gives 0x0221. Callers pass only 0 or 1; any other value would set
        // further bits (2 gives 0x0231).
        val bitValue = bit shl 3 or 0x0221
        (conn?.controlTransfer(0x40, IButtonConstants.COMM_CMD, bitValue, 0, null, 0, onewireTimeoutMs) ?: -1) >= 0
    }

    /**
     * Lee un bit desde el bus 1-Wire
     */
    private suspend fun oneWireReadBit(): Int = withContext(Dispatchers.IO) {
        if (conn == null) return@withContext -1
        val result: Int? = conn?.controlTransfer(0x40, IButtonConstants.COMM_CMD, 0x0029, 0, null, 0, onewireTimeoutMs)
        if ((result ?: -1) < 0) {
            return@withContext -1
        }
        val readResult = oneWireRead(1)
        return@withContext if (readResult.isEmpty()) {
            -1
        } else {
            // The byte is returned sign-extended. oneWireSearch treats any negative value as a
            // failure and compares the rest against 1.
            readResult[0].toInt()
        }
    }
    
    /**
     * Realiza una búsqueda de dispositivos 1-Wire
     */
    private suspend fun oneWireSearch(): Boolean = withContext(Dispatchers.IO) {
        // Bit positions are 1-based (1 to 64), and LastDiscrepancy uses the same numbering.
        // LastDiscrepancy 0 means "no discrepancy pending".
        var idBitNumber = 1
        var lastZero = 0
        var romByteNumber = 0
        // Máscara del bit actual, truncada a byte (0x80 se representa como -128)
        var romByteMask = 1
        var searchResult = false
        var idBit: Int
        var cmpIdBit: Int
        var searchDirection: Int

        if (!LastDeviceFlag) {
            if (!oneWireReset()) {
                IButtonLogger.debugHardware("oneWireSearch: Reset falló")
                return@withContext false
            }
            IButtonLogger.debugHardware("oneWireSearch: Enviando SEARCH_ROM (0xF0)")
            if (!oneWireWrite(byteArrayOf(0xF0.toByte()))) {
                IButtonLogger.debugHardware("oneWireSearch: Error enviando SEARCH_ROM")
                return@withContext false
            }
            IButtonLogger.debugHardware("oneWireSearch: SEARCH_ROM enviado exitosamente")
            
            // Limpiar buffer de respuesta SEARCH_ROM con reintentos múltiples
            var bufferCleared = false
            var attempt = 0
            val maxAttempts = 3
            
            // This reads one byte after SEARCH_ROM, up to 3 times, waiting 50 ms after each of the
            // first two failures. The byte's value is not checked; any non-empty read counts as
            // cleared.
            do {
                val searchResponse = oneWireRead(1)
                if (searchResponse.isNotEmpty()) {
                    IButtonLogger.debugHardware("oneWireSearch: Buffer limpiado exitosamente en intento ${attempt + 1}")
                    bufferCleared = true
                } else {
                    attempt++
                    IButtonLogger.debugHardware("oneWireSearch: Intento de limpieza de buffer ${attempt}/$maxAttempts falló")
                    if (attempt < maxAttempts) {
                        // Esperar un poco antes del siguiente intento
                        delay(50)
                    }
                }
            } while (!bufferCleared && attempt < maxAttempts)
            
            if (!bufferCleared) {
                IButtonLogger.debugHardware("oneWireSearch: Error crítico limpiando buffer después de $maxAttempts intentos")
                ROM_NO = ByteArray(8) // Limpiar ROM_NO
                return@withContext false
            }
            
            IButtonLogger.debugHardware("oneWireSearch: Iniciando bucle de búsqueda")
            
            while (true) {
                val idBitResponse = oneWireReadBit()
                if (idBitResponse < 0) {
                    IButtonLogger.debugHardware("oneWireSearch: Error leyendo idBit")
                    return@withContext false
                }
                idBit = idBitResponse
                val cmpIdBitResponse = oneWireReadBit()
                if (cmpIdBitResponse < 0) {
                    IButtonLogger.debugHardware("oneWireSearch: Error leyendo cmpIdBit")
                    return@withContext false
                }
                cmpIdBit = cmpIdBitResponse
                
                // Si idBit y cmpIdBit son ambos 1, no hay dispositivos
                if (idBit == 1 && cmpIdBit == 1) {
                    IButtonLogger.debugHardware("oneWireSearch: No hay dispositivos en el bus")
                    break
                }
                // When the two reads differ, every responding device agrees on this bit, so the
                // direction is simply idBit.
                searchDirection = idBit
                if (idBit == cmpIdBit) {
                    // Discrepancia: decidir la dirección según la búsqueda anterior
                    searchDirection = if (idBitNumber < LastDiscrepancy) {
                        // Bit positions before the last discrepancy repeat the path of the
                        // previous ROM. That path is read back from ROM_NO, so ROM_NO must keep
                        // its last contents between calls for the next device to be found.
                        if ((ROM_NO[romByteNumber].toInt() and romByteMask) != 0) 1 else 0
                    } else {
                        // At the previous discrepancy, this pass takes the 1 branch. Beyond it,
                        // the pass takes 0 first.
                        if (idBitNumber == LastDiscrepancy) 1 else 0
                    }
                    if (searchDirection == 0) {
                        // Records the deepest position where the 0 branch was chosen at a
                        // discrepancy. It becomes the next LastDiscrepancy, so the next call
                        // resumes there.
                        lastZero = idBitNumber
                    }
                }
                if (searchDirection == 1) {
                    ROM_NO[romByteNumber] = (ROM_NO[romByteNumber].toInt() or romByteMask).toByte()
                } else {
                    ROM_NO[romByteNumber] = (ROM_NO[romByteNumber].toInt() and romByteMask.inv()).toByte()
                }
                if (!oneWireWriteBit(searchDirection)) {
                    IButtonLogger.debugHardware("oneWireSearch: Error escribiendo searchDirection")
                    return@withContext false
                }
                idBitNumber += 1
                // Shifting and truncating to a byte makes the mask walk 1, 2, 4 … 64, then -128
                // (0x80 as a signed byte), and then 0. Shifting -128 gives -256, whose low byte is
                // 0. Reaching 0 is what moves the search on to the next ROM byte.
                romByteMask = (romByteMask shl 1).toByte().toInt()
                if (romByteMask == 0) {
                    romByteNumber += 1
                    romByteMask = 1
                }
                // After bit 64, romByteNumber becomes 8 and idBitNumber becomes 65, which ends the
                // loop.
                if (romByteNumber >= 8) {
                    break
                }
            }
            // Only a full 64-bit pass counts. An early break, when both reads return 1, leaves
            // idBitNumber below 65 and the search fails.
            if (idBitNumber >= 65) {
                LastDiscrepancy = lastZero
                if (LastDiscrepancy == 0) {
                    LastDeviceFlag = true
                }
                IButtonLogger.debugHardware("oneWireSearch: Búsqueda exitosa - ROM: ${ROM_NO.joinToString("") { "%02X".format(it) }}")
                searchResult = true
            } else {
                IButtonLogger.debugHardware("oneWireSearch: Búsqueda incompleta - idBitNumber: $idBitNumber")
            }
        }
        // The search fails here when no full pass completed, when the bus was skipped because the
        // last device was already returned, or when the family byte is 0. Clearing both variables
        // makes the next call begin a fresh enumeration.
        if (!searchResult || ROM_NO[0].toInt() == 0) {
            LastDiscrepancy = 0
            LastDeviceFlag = false
            IButtonLogger.debugHardware("❌ oneWireSearch: No se encontró dispositivo válido")
            return@withContext false
        } else {
            val romString = ROM_NO.joinToString("") { "%02X".format(it) }
            
            // CRÍTICO: Validar patrón residual antes de aceptar
            if (isResidualDataPattern(ROM_NO)) {
                IButtonLogger.debugHardware("❌ oneWireSearch: ROM rechazado por patrón residual: $romString")
                // Resetting the search state makes a rejected ROM restart the enumeration on the
                // next call instead of continuing from it.
                LastDiscrepancy = 0
                LastDeviceFlag = false
                ROM_NO = ByteArray(8) // Limpiar ROM_NO
                return@withContext false
            }
            
            // Validación adicional de estructura ROM
            if (!isValidRomStructure(ROM_NO)) {
                IButtonLogger.debugHardware("❌ oneWireSearch: ROM rechazado por estructura inválida: $romString")
                LastDiscrepancy = 0
                LastDeviceFlag = false
                ROM_NO = ByteArray(8) // Limpiar ROM_NO
                return@withContext false
            }
            
            IButtonLogger.debugHardware("✅ oneWireSearch: ROM VÁLIDO encontrado: $romString")
            
            // Logging detallado del ROM válido
            val family = ROM_NO[0]
            val serial = ROM_NO.sliceArray(1..6).joinToString("") { "%02X".format(it) }
            val crc = ROM_NO[7]
            IButtonLogger.debugHardware("   📋 Familia: 0x${String.format("%02X", family)}")
            IButtonLogger.debugHardware("   🔢 Serial: $serial")
            IButtonLogger.debugHardware("   ✓ CRC8: 0x${String.format("%02X", crc)}")
            
            return@withContext true
        }
    }

    /**
     * @param searchTimeoutMs Tiempo máximo para intentar encontrar un iButton (por defecto 3000ms)
     * @param onewireTimeoutMs Tiempo máximo para búsqueda 1 wire (por defecto 1500ms)
     */
    suspend fun searchAddresses(searchTimeoutMs: Int = 3000, onewireTimeoutMs: Int = 1500): Boolean = withContext(Dispatchers.IO) {
        IButtonLogger.debugHardware("Iniciando búsqueda de dispositivos 1-Wire en SERVICIO")
        
        try {
            // Establecer la variable global de timeouts para 1-Wire
            this@IButtonReaderManager.onewireTimeoutMs = onewireTimeoutMs
            IButtonLogger.debugHardware("Timeout 1-Wire configurado: ${this@IButtonReaderManager.onewireTimeoutMs}ms")
            IButtonLogger.debugHardware("Timeout de búsqueda configurado: ${searchTimeoutMs}ms")
            
            // Resetear contador de dispositivos en cada búsqueda
            deviceCount = 0
            val startTime = System.currentTimeMillis()
            while (true) {
                // Verificar si se ha excedido el timeout de búsqueda
                val elapsedTime = System.currentTimeMillis() - startTime
                IButtonLogger.debugHardware("Tiempo transcurrido: ${elapsedTime}ms / ${searchTimeoutMs}ms (timeout)")
                
                // -1 disables the time limit. The loop then ends only when oneWireSearch fails or
                // the list is full.
                if (searchTimeoutMs == -1) {
                    // Modo continuo - no verificar timeout
                    IButtonLogger.debugHardware("Modo continuo - no hay timeout, continúa buscando...")
                } else if (elapsedTime >= searchTimeoutMs) {
                    IButtonLogger.debugHardware("*** TIMEOUT ALCANZADO - DETENIENDO BÚSQUEDA DE DISPOSITIVOS ***")
                    break
                }
                
                // Each successful call yields the next ROM in search order. The position is
                // carried between calls in LastDiscrepancy, LastDeviceFlag and ROM_NO.
                val searchSuccess: Boolean = oneWireSearch()
                
                if (searchSuccess) {
                    // Convertir dirección de bytes a string hexadecimal
                    val hexString = ROM_NO.joinToString("") { "%02X".format(it) }
                    IButtonLogger.debugHardware("Dispositivo encontrado: $hexString")
                    
                    // CRÍTICO: Validar que no sea un patrón residual antes de reportar
                    if (isResidualDataPattern(ROM_NO)) {
                        IButtonLogger.debugHardware("*** PATRÓN RESIDUAL DETECTADO - IGNORANDO DETECCIÓN ***")
                        IButtonLogger.debugHardware("ROM rechazado: $hexString")
                        // Continuing does not retry the same ROM: the next oneWireSearch resumes
                        // after it. If it was the last device, that call returns false and ends
                        // the loop.
                        continue // No agregar a la lista y continuar búsqueda
                    }
                    
                    // Validación adicional: verificar estructura ROM válida
                    if (!isValidRomStructure(ROM_NO)) {
                        IButtonLogger.debugHardware("*** ESTRUCTURA ROM INVÁLIDA - IGNORANDO ***")
                        IButtonLogger.debugHardware("ROM rechazado: $hexString")
                        continue
                    }
                    
                    IButtonLogger.debugHardware("✓ ROM válido confirmado: $hexString")
                    
                    // Verificar que el dispositivo esté realmente presente
                    if (!verifyPhysicalPresence()) {
                        IButtonLogger.debugHardware("*** PRESENCIA FÍSICA NO CONFIRMADA - IGNORANDO DETECCIÓN ***")
                        IButtonLogger.debugHardware("ROM con presencia no confirmada: $hexString")
                        continue // No agregar a la lista y continuar búsqueda
                    }
                    
                    // Guardar el dispositivo encontrado en la lista global
                    ROM_NO_LIST[deviceCount] = ROM_NO.clone()
                    deviceCount++
                    
                    IButtonLogger.debugHardware("¡Ít conM verificado AGREGADO! Total dispositivos encontrados: $deviceCount")
                } else {
                    IButtonLogger.debugHardware("No se encontraron más dispositivos. Terminando búsqueda.")
                    break
                }
                
                // Verificar si la lista de dispositivos está llena
                if (deviceCount >= ROM_NO_LIST.size) {
                    IButtonLogger.debugHardware("Límite máximo de dispositivos ($deviceCount) alcanzado. Terminando búsqueda para evitar sobrecarga.")
                    break
                }
            }
            
            IButtonLogger.debugHardware("=== BÚSQUEDA FINALIZADA ===")
            IButtonLogger.debugHardware("Dispositivos encontrados: $deviceCount (después de filtrar patrones residuales)")
            for (i in 0 until deviceCount) {
                val hexString = ROM_NO_LIST[i].joinToString("") { "%02X".format(it) }
                IButtonLogger.debugHardware("Dispositivo $i: $hexString (VERIFICADO COMO VÁLIDO)")
            }
            
            // true only when at least one ROM passed every check and the presence verification.
            deviceCount > 0
            
        } catch (e: Exception) {
            IButtonLogger.error(TAG, "Error durante búsqueda de dispositivos 1-Wire", e)
            IButtonLogger.debugHardware("Error en búsqueda de ROMs: ${e.message}")
            false
        }
    }
    
    /**
     * Cierra la conexión USB y libera recursos
     * DEBE llamarse siempre al finalizar el uso
     */
    suspend fun closeConnection() {
        // The whole teardown runs on IO. Errors while closing are only logged, and the finally
        // block resets the state regardless.
        withContext(Dispatchers.IO) {
            try {
                try {
                    // Liberar todas las interfaces si hay dispositivo
                    mDevice?.let { dev ->
                        for (i in 0 until dev.interfaceCount) {
                            // Every interface is released, not only the one claimed in
                            // openUsbEndpoints.
                            val intf: UsbInterface = dev.getInterface(i)
                            if (intf != null && conn != null) {
                                conn?.releaseInterface(intf)
                            }
                        }
                    }
                    conn?.close()
                    mUsbRequest?.close()

                    IButtonLogger.debugHardware ("Conexión USB cerrada correctamente")
                } catch (e: Exception) {
                    IButtonLogger.error(TAG, "Error al cerrar conexiones USB", e)
                }

            } finally {
                // CRÍTICO: Siempre restablecer todos los objetos USB para prevenir conexiones residuales
                conn = null
                epIN = null
                epOUT = null
                epINT = null
                mUsbRequest = null
                // Resetting the search variables makes the next search start from the first
                // device.
                deviceCount = 0
                LastDiscrepancy = 0
                LastDeviceFlag = false
                ROM_NO = ByteArray(8)
                ROM_NO_LIST = Array(10) { ByteArray(8) }
                // Sugerencia de recolección de basura (sin garantía)
                System.gc()
            }
        }
    }

    /**
     * Libera completamente los recursos (conexión USB + objetos internos).
     * Llama a closeConnection() y limpia referencias para evitar leaks.
     */
    suspend fun close() {
        withContext(Dispatchers.IO) {
            closeConnection()
            // Cleared after closeConnection so that configure accepts a new manager and device
            // afterwards.
            mUsbManager = null
            mDevice = null
            IButtonLogger.debugHardware ("IButtonReaderManager cerrado completamente")
        }
    }
    
    /**
     * Verifica si un dispositivo USB es compatible con DS2490
     * 
     * @param device Dispositivo USB a verificar
     * @return true si el dispositivo es compatible
     */
    fun isCompatibleDevice(device: UsbDevice): Boolean {
        // Both the vendor ID and the product ID must match.
        return device.vendorId == DS2490_VENDOR_ID && device.productId == DS2490_PRODUCT_ID
    }
    
    /**
     * Detecta si la dirección ROM contiene el patrón de datos residuales típico de memoria
     * que aparece cuando no hay un iButton físico conectado pero el bus 1-Wire está vacío.
     * 
     * Patrón residual típico: 81E88A3B00000088
     * - Byte 0: 0x81
     * - Byte 1: 0xE8  
     * - Byte 2: 0x8A
     * - Byte 3: 0x3B
     * - Bytes 4-6: 0x00 (tres bytes consecutivos)
     * - Byte 7: 0x88 (CRC inválido)
     * 
     * @param romBytes Bytes de la dirección ROM a verificar
     * @return true si el patrón corresponde a datos residuales, false en caso contrario
     */
    private fun isResidualDataPattern(romBytes: ByteArray): Boolean {
        // A wrong size counts as residual here, while isValidRomStructure returns false for it.
        // Both outcomes reject the ROM.
        if (romBytes.size != 8) return true // Tamaño incorrecto = inválido
        
        // Lista de patrones conocidos de datos residuales
        val residualPatterns = listOf(
            // Patrón principal detectado: 81E88A3B00000088
            listOf(0x81, 0xE8, 0x8A, 0x3B, 0x00, 0x00, 0x00, 0x88),
            
            listOf(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF), // Todo FF
            listOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00), // Todo 00
            listOf(0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA), // Patrón repetitivo AA
            listOf(0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55)  // Patrón repetitivo 55
        )
        
        // Verificar coincidencias exactas con patrones conocidos
        for (pattern in residualPatterns) {
            // Masking to 0..255 is needed so the bytes compare equal to the Int literals. Without
            // it, 0x81 would be -127 and never match.
            if (romBytes.map { it.toInt() and 0xFF } == pattern) {
                val romHex = romBytes.joinToString("") { "%02X".format(it) }
                IButtonLogger.debugHardware("Patrón residual detectado: $romHex")
                return true
            }
        }
        
        // Verificar si todos los bytes son iguales (patrón repetitivo)
        val firstByte = romBytes[0]
        // Any 8 identical bytes are rejected, which also covers the all-FF, all-00, AA and 55
        // entries above.
        val allSame = romBytes.all { it == firstByte }
        if (allSame) {
            val romHex = romBytes.joinToString("") { "%02X".format(it) }
            IButtonLogger.debugHardware("Patrón repetitivo detectado: $romHex")
            return true
        }
        
        return false
    }
    
    /**
     * Valida la estructura básica de una dirección ROM según el estándar 1-Wire
     * 
     * Una dirección ROM válida debe cumplir:
     * - Byte 0: código de familia conocido
     * - Byte 7: CRC calculado sobre bytes 0-6
     * 
     * @param romBytes Bytes de la dirección ROM a verificar
     * @return true si la estructura es válida, false en caso contrario
     */
    private fun isValidRomStructure(romBytes: ByteArray): Boolean {
        if (romBytes.size != 8) return false
        
        val familyByte = romBytes[0]
        
        // Verificar que la familia sea válida
        val validFamilies = setOf(
            0x01,
            0x02,
            0x04,
            0x06,
            0x08,
            0x09,
            0x0A,
            0x0C,
            0x0F,
            0x10,
            0x12,
            0x14,
            0x21,
            0x22,
            0x23,
            0x24,
            0x33
        )
        
        // Infix calls bind tighter than !in, so the byte is masked before the lookup. For example,
        // 0x81 is compared as 129, not -127.
        if (familyByte.toInt() and 0xFF !in validFamilies) {
            IButtonLogger.debugHardware("Código de familia inválido: 0x${String.format("%02X", familyByte)}")
            return false
        }
        
        // Calcular CRC8 de los primeros 7 bytes
        val calculatedCrc = calculateCRC8(romBytes.sliceArray(0..6))
        val actualCrc = romBytes[7]
        
        if (calculatedCrc != actualCrc) {
            IButtonLogger.debugHardware("CRC8 inválido. Calculado: 0x${String.format("%02X", calculatedCrc)}, Recibido: 0x${String.format("%02X", actualCrc)}")
            return false
        }
        
        return true
    }
    
    /**
     * Calcula el CRC8 según el estándar 1-Wire de Dallas
     * 
     * Usa el polinomio X^8 + X^5 + X^4 + 1 con CRC inicial en 0x00
     * Implementación del algoritmo estándar para iButtons
     * 
     * @param data Datos sobre los cuales calcular el CRC
     * @return CRC8 calculado
     */
    private fun calculateCRC8(data: ByteArray): Byte {
        // The running value stays within 0..255, since it is only shifted right and XORed with
        // byte values. For the single byte 0x01 the result is 0x5E.
        var crc = 0x00
        
        for (byte in data) {
            crc = crc xor (byte.toInt() and 0xFF)
            
            for (i in 0 until 8) {
                if ((crc and 0x01) != 0) {
                    // 0x8C is the bit-reversed form of 0x31, which matches the LSB-first
                    // processing.
                    crc = (crc shr 1) xor 0x8C // Polinomio reflejado
                } else {
                    crc = crc shr 1
                }
            }
        }
        
        return crc.toByte()
    }
    
    /**
     * Verifica que el iButton esté físicamente presente en el lector
     * 
     * Esta función intenta leer la dirección ROM directamente del dispositivo
     * para confirmar que está físicamente presente.
     * 
     * @return true si el dispositivo físico está presente, false en caso contrario
     */
    private suspend fun verifyPhysicalPresence(): Boolean = withContext(Dispatchers.IO) {
        try {
            // Reset del bus 1-Wire
            val resetOk = oneWireReset()
            if (!resetOk) {
                IButtonLogger.debugHardware("Verificación de presencia: Reset falló")
                return@withContext false
            }
            
            // Enviar comando READ ROM (0x33) y 8 ranuras de lectura (0xFF) en las que el iButton envía su ROM
            val readRomOk = oneWireWrite(byteArrayOf(0x33.toByte()) + ByteArray(8) { 0xFF.toByte() })
            if (!readRomOk) {
                IButtonLogger.debugHardware("Verificación de presencia: Error enviando READ ROM")
                return@withContext false
            }
            
            // Leer el eco del comando y la dirección ROM (8 bytes)
            val romBytes = oneWireRead(9).drop(1).toByteArray()
            if (romBytes.size != 8) {
                IButtonLogger.debugHardware("Verificación de presencia: Error leyendo ROM (${romBytes.size} bytes)")
                return@withContext false
            }
            
            // Comparar con la dirección previamente detectada
            val matches = romBytes.contentEquals(ROM_NO)
            
            if (!matches) {
                IButtonLogger.debugHardware("Verificación de presencia: ROM no coincide")
                IButtonLogger.debugHardware("Original: ${ROM_NO.joinToString("") { "%02X".format(it) }}")
                IButtonLogger.debugHardware("Verificación: ${romBytes.joinToString("") { "%02X".format(it) }}")
            }
            
            return@withContext matches
            
        } catch (e: Exception) {
            IButtonLogger.debugHardware("Error en verificación de presencia: ${e.message}")
            return@withContext false
        }
    }

    /**
     * Función de prueba para verificar que las mejoras anti-phantom IDs funcionan correctamente
     * 
     * Esta función prueba:
     * 1. Estado inicial de las variables de búsqueda
     * 2. Detección de patrones residuales
     * 3. Validación de estructura ROM
     * 4. Estado final de las variables de búsqueda
     * 
     * @return String con el reporte de pruebas
     */
    suspend fun testAntiPhantomImprovements(): String = withContext(Dispatchers.IO) {
        // This only reads the search state and runs the pattern and structure checks on fixed
        // arrays. It performs no USB transfers and changes no fields.
        val testReport = StringBuilder()
        testReport.appendLine("🧪 PRUEBA DE MEJORAS ANTI-PHANTOM IDs")
        testReport.appendLine("=" .repeat(50))
        
        try {
            // Test 1: Estado inicial de las variables
            testReport.appendLine("\n📋 Test 1: Limpieza inicial de variables")
            val initialRomNo = ROM_NO.joinToString("") { "%02X".format(it) }
            testReport.appendLine("   Estado inicial ROM_NO: $initialRomNo")
            testReport.appendLine("   LastDiscrepancy: $LastDiscrepancy")
            testReport.appendLine("   LastDeviceFlag: $LastDeviceFlag")
            
            // Test 2: Verificar detección de patrones residuales
            testReport.appendLine("\n🔍 Test 2: Detección de patrones residuales")
            
            // Patrones de prueba
            val testPatterns = listOf(
                // Patrón residual típico
                byteArrayOf(0x81.toByte(), 0xE8.toByte(), 0x8A.toByte(), 0x3B, 0x00, 0x00, 0x00, 0x88.toByte()),
                // Patrón repetitivo
                byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()),
                // Todo ceros
                byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
            )
            
            for ((index, pattern) in testPatterns.withIndex()) {
                val patternHex = pattern.joinToString("") { "%02X".format(it) }
                val isResidual = isResidualDataPattern(pattern)
                testReport.appendLine("   Patrón ${index + 1}: $patternHex -> ${if (isResidual) "❌ RESIDUAL" else "✅ VÁLIDO"}")
            }
            
            // Test 3: Validación de estructura ROM
            testReport.appendLine("\n🏗️ Test 3: Validación de estructura ROM")
            
            for (pattern in testPatterns) {
                val patternHex = pattern.joinToString("") { "%02X".format(it) }
                val isValidStructure = isValidRomStructure(pattern)
                testReport.appendLine("   ROM: $patternHex -> ${if (isValidStructure) "✅ ESTRUCTURA VÁLIDA" else "❌ ESTRUCTURA INVÁLIDA"}")
            }
            
            // Test 4: Verificar variables después de operaciones
            testReport.appendLine("\n📊 Test 4: Estado final de variables")
            val finalRomNo = ROM_NO.joinToString("") { "%02X".format(it) }
            testReport.appendLine("   Estado final ROM_NO: $finalRomNo")
            testReport.appendLine("   LastDiscrepancy: $LastDiscrepancy")
            testReport.appendLine("   LastDeviceFlag: $LastDeviceFlag")
            
            testReport.appendLine("\n✅ PRUEBAS COMPLETADAS EXITOSAMENTE")
            
        } catch (e: Exception) {
            testReport.appendLine("\n❌ ERROR EN PRUEBAS: ${e.message}")
            testReport.appendLine("   Stack trace: ${e.stackTraceToString()}")
        }
        
        val finalReport = testReport.toString()
        IButtonLogger.debugHardware(finalReport)
        return@withContext finalReport
    }

}
