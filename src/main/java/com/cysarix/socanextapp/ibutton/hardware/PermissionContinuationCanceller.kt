package com.cysarix.socanextapp.ibutton.hardware

/**
 * Cancellation handler for requestPermission: drops the pending permission continuation.
 */
internal class PermissionContinuationCanceller(
    private val manager: UsbDeviceManager
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored. Any cancellation, with or without a Throwable, clears the stored
     * continuation.
     */
    override fun invoke(throwable: Throwable?) {
        manager.permissionContinuation = null
    }
}
