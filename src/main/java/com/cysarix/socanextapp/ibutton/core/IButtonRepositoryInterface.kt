/*
 * Declares what an iButton repository must offer: four StateFlows for reading status, detected
 * devices, connection state and last error, plus suspend operations for setup, reading, USB
 * permission checks and teardown.
 */
package com.cysarix.socanextapp.ibutton.core

import kotlinx.coroutines.flow.StateFlow

/**
 * Interfaz común para repositories de iButton
 */
interface IButtonRepositoryInterface {
    val isReading: StateFlow<Boolean>
    val detectedDevices: StateFlow<List<Pair<ByteArray, String>>>
    val connectionState: StateFlow<String>
    val lastError: StateFlow<String?>

    suspend fun initialize()
    suspend fun readIButtons()
    suspend fun closeConnection()
    suspend fun cleanup()
    suspend fun refreshUsbConnection()
    suspend fun clearError()
    suspend fun requestUsbPermission(): Boolean
    suspend fun hasUsbPermission(): Boolean
    suspend fun hasUsbDevice(): Boolean
}
