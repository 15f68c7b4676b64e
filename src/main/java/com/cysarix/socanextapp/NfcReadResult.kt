package com.cysarix.socanextapp

/**
 * Outcome of the last NFC read attempt, as NfcState reports it.
 */
enum class NfcReadResult {
    SUCCESS
}
