/*
 * Formats one byte as two uppercase hex digits, e.g. -1 gives "FF".
 */
package com.cysarix.socanextapp.ui.consultas.viewmodel

internal fun Byte.toRomHexString(): CharSequence =
    String.format("%02X", this.toInt() and 0xFF)
