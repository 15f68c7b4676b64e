/*
 * Maps a byte to padded uppercase hex, e.g. 5 gives "05", -1 "FF".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object SearchAddressByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
