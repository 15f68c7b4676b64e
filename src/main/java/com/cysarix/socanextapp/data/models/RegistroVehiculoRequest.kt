/*
 * Describes the body of a vehicle registration request that Gson turns into JSON, each property
 * written under the key named in its SerializedName annotation, which here always matches the
 * property name.
 */
package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only placa, idMarca, idTcom, modelo, linea, vin, idEnt, idTaller, idProg and idSisAli must be
 * passed; the others take the defaults shown. idUsu, idEnt, idTaller and idProg are Strings, so
 * they go out as JSON strings, not numbers.
 */
data class RegistroVehiculoRequest(
    @SerializedName("idVeh") val idVeh: Int = 0,
    @SerializedName("placa") val placa: String,
    @SerializedName("tipo") val tipo: Int = 1,
    @SerializedName("idMarca") val idMarca: Int,
    @SerializedName("idTipo") val idTipo: Int = 3,
    @SerializedName("idTcom") val idTcom: Int,
    @SerializedName("modelo") val modelo: String,
    @SerializedName("linea") val linea: String,
    @SerializedName("vin") val vin: String,
    @SerializedName("idUsu") val idUsu: String = "1",
    @SerializedName("estado") val estado: Int = 0,
    @SerializedName("idEnt") val idEnt: String,
    @SerializedName("noPlaca") val noPlaca: Boolean = true,
    @SerializedName("noVin") val noVin: Boolean = true,
    @SerializedName("noChips") val noChips: Boolean = false,
    @SerializedName("idTaller") val idTaller: String,
    @SerializedName("idProg") val idProg: String,
    @SerializedName("idClase") val idClase: Int = 0,
    @SerializedName("idSubMar") val idSubMar: Int = 0,
    @SerializedName("idSisAli") val idSisAli: Int
)
