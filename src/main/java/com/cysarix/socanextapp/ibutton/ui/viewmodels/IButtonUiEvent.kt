/*
 * A closed set of one-off UI events: the payload-free cases are singletons, and the others carry a
 * device list, one device or text.
 */
package com.cysarix.socanextapp.ibutton.ui.viewmodels

import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice

/**
 * Because the class is sealed, a `when` over these events can be exhaustive without an else
 * branch.
 */
sealed class IButtonUiEvent {
    object PermissionGranted : IButtonUiEvent()
    object PermissionDenied : IButtonUiEvent()
    data class ReadSuccess(val devices: List<IButtonDevice>) : IButtonUiEvent()
    data class DeviceSelected(val device: IButtonDevice) : IButtonUiEvent()
    data class ReadError(val message: String) : IButtonUiEvent()
    data class CopyToClipboard(val text: String) : IButtonUiEvent()
    object ShowRetryOption : IButtonUiEvent()
    data class ShowMessage(val message: String) : IButtonUiEvent()
}
