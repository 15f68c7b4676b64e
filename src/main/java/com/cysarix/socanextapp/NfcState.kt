package com.cysarix.socanextapp

/**
 * The defaults mean NFC is unavailable, disabled and idle, with nothing read yet.
 */
data class NfcState(
    val isNfcAvailable: Boolean = false,
    val isNfcEnabled: Boolean = false,
    val isReading: Boolean = false,
    val lastReadId: String? = null,
    val lastReadTime: Long = 0L,
    val errorMessage: String? = null
) {
    /** SUCCESS once a tag id has been read; null while nothing is read. */
    val readAttemptResult: NfcReadResult?
        get() = if (lastReadId != null) NfcReadResult.SUCCESS else null
}
