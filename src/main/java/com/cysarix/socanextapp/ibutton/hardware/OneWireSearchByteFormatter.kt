/*
 * Formats a byte as two uppercase hex digits; negative -1 gives "FF".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object OneWireSearchByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
