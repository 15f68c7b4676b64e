/*
 * Formats one byte as exactly two uppercase hex digits, e.g. 10 gives "0A" and -1 gives "FF".
 */
package com.cysarix.socanextapp.ibutton.hardware

object AntiPhantomFinalRomHex : (kotlin.Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence {
        return "%02X".format(it)
    }
}
