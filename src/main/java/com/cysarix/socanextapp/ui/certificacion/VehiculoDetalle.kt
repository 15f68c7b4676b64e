/*
 * Holds one vehicle's detail record, with its chip history, regulators and cylinders, as a class
 * that kotlinx.serialization can decode.
 */
package com.cysarix.socanextapp.ui.certificacion

import kotlinx.serialization.Serializable

@Serializable
data class VehiculoDetalle(
    val id: Int,
    val idEnt: Int,
    val idTipo: Int,
    val idMarca: Int,
    val idTcom: Int,
    val idClase: Int = 0,
    val idSubMar: Int = 0,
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

    val chip: String? = null,
    val tipoChip: String? = null,

    val numIns: Int = 0,

    val hist_chips: List<HistorialChip> = emptyList(),
    val regulador: List<ReguladorDetalle> = emptyList(),
    val cilindros: List<CilindroDetalle> = emptyList()
)
