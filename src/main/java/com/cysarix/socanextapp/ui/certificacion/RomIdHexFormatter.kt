package com.cysarix.socanextapp.ui.certificacion

/**
 * Formatea un byte del ROM ID como dos dígitos hexadecimales
 */
internal class RomIdHexFormatter : Function1<Byte, CharSequence> {
    /**
     * Masking with 0xFF keeps negative bytes in 0..255, e.g. -1 gives "FF".
     */
    override fun invoke(it: Byte): CharSequence = String.format("%02X", it.toInt() and 0xFF)
}
