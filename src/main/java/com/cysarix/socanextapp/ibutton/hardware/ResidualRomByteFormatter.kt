/*
 * Gives a byte's unsigned two-digit uppercase hex form, so -86 yields "AA".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object ResidualRomByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
