package com.cysarix.socanextapp.ibutton.domain.models

/**
 * Estado del servicio iButton para la UI
 */
data class IButtonState(
    val isReading: Boolean = false,
    val isDeviceConnected: Boolean = false,
    val hasPermission: Boolean = false,
    val lastResult: IButtonResult? = null,
    val connectedDevices: List<IButtonDevice> = emptyList(),
    val errorMessage: String? = null,
    val lastReadTime: Long? = null
) {
    /**
     * Indica si el sistema está listo para leer
     */
    val isReadyToRead: Boolean
        get() = isDeviceConnected && hasPermission && !isReading

    /**
     * Indica si hay un error que requiere atención
     */
    val hasError: Boolean
        get() = errorMessage != null || lastResult is IButtonResult.Error

    /**
     * Obtiene el mensaje de error más reciente
     */
    val currentErrorMessage: String?
        get() = errorMessage ?: (lastResult as? IButtonResult.Error)?.message

    /**
     * Indica si hay dispositivos conectados
     */
    val hasDevices: Boolean
        get() = connectedDevices.isNotEmpty()
}
