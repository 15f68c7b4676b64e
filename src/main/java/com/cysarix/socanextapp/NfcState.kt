package com.cysarix.socanextapp

/**
 * The defaults mean NFC is unavailable, disabled and idle, with nothing read yet.
 */
data class NfcState(
    val isNfcAvailable: Boolean = false,
    val isNfcEnabled: Boolean = false,
    val isReading: Boolean = false,
    val lastReadId: String? = null,
    val lastReadTime: Long = 0L
)
