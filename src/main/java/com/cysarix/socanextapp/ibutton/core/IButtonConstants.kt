package com.cysarix.socanextapp.ibutton.core

/**
 * Constantes centralizadas para el sistema iButton
 */
object IButtonConstants {
    
    // ========== TAGS PARA LOGGING ==========
    
    const val TAG_MANAGER = "com.cysarix.socanextapp-iButton"
    /**
     * All tags share one value, so log output cannot be filtered by component through the tag.
     */
    const val TAG_REPOSITORY = "com.cysarix.socanextapp-iButton"
    const val TAG_USB = "com.cysarix.socanextapp-iButton"
    const val TAG_HARDWARE = "com.cysarix.socanextapp-iButton"
    const val TAG_SMART_BUTTON_READER = "com.cysarix.socanextapp-iButton"
    
    // ========== TIMEOUTS Y DELAYS ==========
    
    // Timeouts de USB/Hardware
    const val USB_TIMEOUT_DEFAULT = 2000
    const val USB_TIMEOUT_EXTENDED = 5000

    // Timeouts de operaciones 1-Wire
    const val ONEWIRE_RESET_TIMEOUT = 1000
    const val ONEWIRE_WRITE_TIMEOUT = 1500
    const val ONEWIRE_READ_TIMEOUT = 1500
    
    // ========== CONFIGURACIÓN DE LECTURA ==========
    
    const val MAX_SEARCH_ATTEMPTS = 3
    const val MAX_DEVICES_REPORTED = 1
    /**
     * A 1-Wire ROM ID is 64 bits, hence 8 bytes.
     */
    const val ROM_ID_LENGTH = 8
    
    // ========== COMANDOS DS2490 ==========
    
    const val CONTROL_CMD = 0x00
    /**
     * Both constants hold distinct values, so a comparison against one does not match the other.
     */
    const val COMM_CMD = 0x01
    
    // ========== SUBCOMANDOS DE CONTROL ==========
    
    const val CTL_RESET_DEVICE = 0x00
    const val CTL_START_EXE = 0x01
    const val CTL_RESUME_EXE = 0x02
    const val CTL_HALT_EXE_IDLE = 0x03
    
    // ========== FLAGS DE COMUNICACIÓN ==========
    
    const val COMM_1_WIRE_RESET = 0x0042
    const val COMM_BIT_IO = 0x0020
    const val COMM_BYTE_IO = 0x0052
    const val COMM_SEARCH_ACCESS = 0x00F0
    const val COMM_SET_DURATION = 0x0012
    
    // ========== IDENTIFICADORES DE DISPOSITIVO ==========
    
    const val DS2490_VENDOR_ID = 0x04FA
    const val DS2490_PRODUCT_ID = 0x2490
    
    // ========== CONFIGURACIÓN DE RESULTADOS ==========
    
    // Códigos de resultado específicos
    const val RESULT_SUCCESS = 0
    /**
     * Zero means success, and every nonzero code is an error.
     */
    const val RESULT_ERROR_NO_DEVICE = 1
    const val RESULT_ERROR_TIMEOUT = 2
    const val RESULT_ERROR_COMMUNICATION = 3
    const val RESULT_ERROR_NO_PERMISSION = 4
    
    // ========== MENSAJES DE ERROR ESPECÍFICOS ==========
    
    const val ERROR_NO_IBUTTONS_FOUND = "No se encontraron iButtons conectados"
    const val ERROR_NO_DEVICE_FOUND = "No se encontró dispositivo USB DS2490"
    const val ERROR_NO_PERMISSION = "Sin permisos para acceder al dispositivo USB"
    const val ERROR_COMMUNICATION_FAILED = "Error de comunicación con el dispositivo"
    const val ERROR_TIMEOUT = "Tiempo de espera agotado"
    const val ERROR_DEVICE_BUSY = "El dispositivo está ocupado"
    
    // ========== CONFIGURACIÓN DE FORMATO ==========
    
    const val ROM_ID_FORMAT_SEPARATOR = ""
    const val SEARCH_TIMEOUT = 3000
}
