package com.cysarix.socanextapp.ibutton.hardware

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbRequest

import com.cysarix.socanextapp.ibutton.utils.IButtonLogger

/**
 * Apertura de endpoints y reclamación de la interfaz USB.
 */
internal suspend fun IButtonReaderManager.openUsbEndpoints(timeoutMs: Int): Boolean {
    try {
        IButtonLogger.info("com.cysarix.socanextapp-iButton", "Abriendo endpoints USB con timeout: ${timeoutMs}ms")
        if (mUsbManager == null || mDevice == null) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "UsbManager o Device no configurados")
            return false
        }
        if (conn == null) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "Conexión USB no fue abierta en configure")
            return false
        }

        // Interface index 1 is used below, so two interfaces are required.
        if (mDevice!!.interfaceCount < 2) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "Dispositivo no tiene suficientes interfaces")
            return false
        }

        // Passing true forces the claim, detaching any kernel driver bound to it.
        if (!conn!!.claimInterface(mDevice!!.getInterface(1), true)) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "No se pudo reclamar la interfaz USB")
            return false
        }

        val usbInterface = mDevice!!.getInterface(1)
        if (usbInterface.endpointCount == 0) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "No se encontraron endpoints")
            return false
        }

        // Cleared so endpoints from an earlier call cannot survive a failed scan.
        epIN = null
        epOUT = null
        epINT = null

        for (i in 0..<usbInterface.endpointCount) {
            val ep = usbInterface.getEndpoint(i)
            when (ep.type) {
                UsbConstants.USB_ENDPOINT_XFER_BULK -> {
                    // Any bulk endpoint that is not IN is taken as OUT; with repeats, the last one
                    // wins.
                    if (ep.direction == UsbConstants.USB_DIR_IN) epIN = ep else epOUT = ep
                }
                UsbConstants.USB_ENDPOINT_XFER_INT -> epINT = ep
            }
        }

        // The interrupt endpoint is optional; only the bulk pair is required.
        if (epIN == null || epOUT == null) {
            IButtonLogger.error("com.cysarix.socanextapp-iButton", "No se encontraron todos los endpoints necesarios")
            return false
        }

        mUsbRequest = UsbRequest()
        if (epINT != null) mUsbRequest!!.initialize(conn, epINT)

        IButtonLogger.debugHardware("Endpoints USB configurados correctamente")
        return true
    } catch (e: Exception) {
        IButtonLogger.error("com.cysarix.socanextapp-iButton", "Error al configurar endpoints USB", e)
        closeConnection()
        return false
    }
}
