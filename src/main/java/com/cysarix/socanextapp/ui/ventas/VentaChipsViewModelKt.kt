/*
 * Turns a ROM byte array into an uppercase hex string, two digits per byte.
 */
package com.cysarix.socanextapp.ui.ventas

internal fun getFormattedRomId(romData: ByteArray): String {
    // With fewer than eight bytes, the hex keeps input order and nothing is reordered.
    if (romData.size < 8) return romData.joinToString("") { "%02X".format(it) }
    val familyCode = romData[0]
    val serialBytes = romData.sliceArray(1..6)
    val crc = romData[7]
    val reversedSerial = serialBytes.reversedArray()
    // Bytes 0 to 7 come out fully reversed and any later bytes are dropped, so 01 22 33 44 55 66
    // 77 9C gives 9C77665544332201.
    return String.format("%02X%s%02X",
        crc,
        reversedSerial.joinToString("") { "%02X".format(it) },
        familyCode)
}
