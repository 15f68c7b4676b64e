/*
 * Formats one byte as two uppercase hex digits, e.g. -128 gives "80".
 */
package com.cysarix.socanextapp.ui.consultas.viewmodel

internal fun Byte.toSerialByteString(): CharSequence = String.format("%02X", this.toInt() and 0xFF)
