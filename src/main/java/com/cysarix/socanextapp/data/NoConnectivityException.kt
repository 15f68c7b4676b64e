package com.cysarix.socanextapp.data

import java.io.IOException

/**
 * IOException whose message is always a fixed no-internet text.
 */
class NoConnectivityException : IOException() {
    override val message: String
        get() = "No hay conexión a internet"
}
