package com.cysarix.socanextapp.data.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo principal de datos SIMCOM
 */
data class SimcomData(
    @SerializedName("placa")
    val placa: String? = null,
    @SerializedName("fuente_datos")
    val fuenteDatos: String? = null,
    @SerializedName("timestamp")
    val timestamp: String? = null,
    @SerializedName("tiempo_consulta")
    val tiempoConsulta: Double? = null,
    @SerializedName("estado")
    val estado: String? = null,
    @SerializedName("datos_vehiculo")
    val datosVehiculo: List<SimcomVehiculo>? = null,
    @SerializedName("ultima_revision")
    val ultimaRevision: List<SimcomRevision>? = null,
    @SerializedName("equipos")
    val equipos: SimcomEquipos? = null,
    @SerializedName("historico_revisiones")
    val historicoRevisiones: List<SimcomHistoricoRevision>? = null
)
