/*
 * Holds one vehicle record: numeric ids that point to other records, display names, plate and VIN
 * text, and nested chip history, regulator and cylinder lists.
 */
package com.cysarix.socanextapp.data.models

/**
 * Only chip and tipoChip may be null without a default; idInspeccionAbierta and idTaller default
 * to null, while the three lists must be passed.
 */
data class Vehiculo(
    val id: Int,
    val idEnt: Int,
    val idTipo: Int,
    val idMarca: Int,
    val idTcom: Int,
    val idClase: Int,
    val idSubMar: Int,
    val idSisAli: Int,
    val modelo: String,
    val linea: String,
    val estado: Int,
    val noPlaca: Int,
    val noVin: Int,
    val idUsu: Int,
    val created_at: String,
    val updated_at: String,
    val nomTipo: String,
    val nomComb: String,
    val nomMarca: String,
    val placa: String,
    val vin: String,
    val chip: String?,
    val tipoChip: String?,
    val idInspeccionAbierta: Int? = null,
    val idTaller: Int? = null,
    val hist_chips: List<HistorialChip>,
    val regulador: List<Regulador>,
    val cilindros: List<Cilindro>
) {
    // Alias de otros campos
    val idVeh: Int get() = id
    val nomTip: String get() = nomTipo
    val idIns: Int get() = idUsu
}
