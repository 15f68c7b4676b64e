package com.cysarix.socanextapp.ui.certificacion

/**
 * Formatea un byte del número de serie como dos dígitos hexadecimales
 */
internal class SerialNumberHexFormatter : Function1<Byte, CharSequence> {
    /**
     * Masking with 0xFF avoids sign extension; 10 gives "0A", -128 gives "80".
     */
    override fun invoke(it: Byte): CharSequence = String.format("%02X", it.toInt() and 0xFF)
}
