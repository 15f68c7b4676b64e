package com.cysarix.socanextapp.ui.consultas.viewmodel

import android.util.Log

/**
 * Registra en el log cada estado de conexión USB recibido.
 */
internal suspend fun logUsbConnectionState(estado: String) {
    // Uses the same iButton tag as the read handlers, so one filter shows both.
    Log.d("com.cysarix.socanextapp-iButton", "Estado de conexión USB: $estado")
}
