package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Detalle de un vehículo.
 * Incluye número de inspección y listas de cilindros/reguladores
 */
data class VehiculoDetalle(
    @SerializedName("numIns") val numIns: String? = null,
    @SerializedName("cilindros") val cilindros: List<CilindroDetalle> = emptyList(),
    @SerializedName("regulador") val regulador: List<ReguladorDetalle> = emptyList()
)
