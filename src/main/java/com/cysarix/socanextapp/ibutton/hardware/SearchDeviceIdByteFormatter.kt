/*
 * Converts a byte into exactly two uppercase hex characters, such as "7F".
 */
package com.cysarix.socanextapp.ibutton.hardware

internal object SearchDeviceIdByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02X".format(byte)
}
