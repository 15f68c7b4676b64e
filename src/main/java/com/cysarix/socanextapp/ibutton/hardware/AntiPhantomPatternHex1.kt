/*
 * Turns a byte into two uppercase hex digits; negative bytes wrap, so -128 becomes "80".
 */
package com.cysarix.socanextapp.ibutton.hardware

object AntiPhantomPatternHex1 : (kotlin.Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence {
        return "%02X".format(it)
    }
}
