package com.cysarix.socanextapp.ui.certificacion.components

/**
 * Estado de los permisos de ubicación, tal como lo informa LocationPermissionManager.
 */
enum class LocationPermissionState {
    CHECKING,
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED
}
