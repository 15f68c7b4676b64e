package com.cysarix.socanextapp.ibutton.domain.models

/**
 * Modelo de datos que representa un dispositivo iButton
 *
 * @property romId ID único del iButton en formato byte array
 * @property formattedRomId ID formateado para mostrar en la UI
 * @property deviceType Tipo de dispositivo (por defecto "iButton")
 * @property isValid Indica si el ID ROM es válido
 * @property timestamp Momento de la última lectura
 */
data class IButtonDevice(
    val romId: ByteArray,
    val formattedRomId: String,
    val deviceType: String = "iButton",
    val isValid: Boolean = true,
    val timestamp: Long = System.currentTimeMillis()
) {
    fun getFormattedFamilyCode(): String = "0x%02X".format(romId[0])

    /**
     * romId is compared by content, not array reference; timestamp is skipped, so repeated reads
     * of one device compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IButtonDevice

        if (!romId.contentEquals(other.romId)) return false
        if (formattedRomId != other.formattedRomId) return false
        if (deviceType != other.deviceType) return false
        if (isValid != other.isValid) return false

        return true
    }

    /**
     * Hashes exactly the fields equals checks, so equal devices hash alike.
     */
    override fun hashCode(): Int {
        var result = romId.contentHashCode()
        result = 31 * result + formattedRomId.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + isValid.hashCode()
        return result
    }
}
