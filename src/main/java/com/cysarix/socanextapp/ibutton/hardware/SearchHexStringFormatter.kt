/*
 * Maps one byte to two uppercase hex digits: 5 gives 05.
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object SearchHexStringFormatter : ((Byte) -> CharSequence) {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
