/*
 * Turns one byte into two uppercase hex digits, e.g. 10 becomes "0A".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object OneWireRomByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
