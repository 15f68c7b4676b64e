/*
 * Models a vehicle record decoded with kotlinx.serialization, pairing numeric ids and flags with
 * resolved type, fuel and brand names, plate and VIN text, an optional chip, and nested
 * chip-history, regulator and cylinder lists.
 */
package com.cysarix.socanextapp.data.models

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the input, while any other missing property fails
 * decoding; the lists are nullable, so an explicit null is kept as null rather than becoming the
 * empty default.
 */
@Serializable
data class VehiculoDetalleCompleto(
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
    val hist_chips: List<HistorialChip>? = emptyList(),
    val regulador: List<ReguladorDetalleCompleto>? = emptyList(),
    val cilindros: List<CilindroDetalleCompleto>? = emptyList()
)
