/*
 * Formats one byte as two uppercase hex digits, masked so -1 gives FF.
 */
package com.cysarix.socanextapp.ui.certificacion

internal val SerialByteHexFormatter = { b: Byte -> "%02X".format(b.toInt() and 0xFF) }
