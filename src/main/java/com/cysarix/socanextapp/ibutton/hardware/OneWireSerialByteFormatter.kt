/*
 * Renders each byte as a zero-padded two-digit uppercase hex pair, like "0A".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object OneWireSerialByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
