package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.MutableState
import com.cysarix.socanextapp.data.models.VehiculoDetalleCompleto

/**
 * Argument order must match actualizarDatosVehiculo: placa, vin, modelo, linea, idMarca,
 * idTipoCombustible.
 */
internal class ActualizarVehiculoDatos(
    private val viewModel: VehiculosEquipoViewModel,
    private val vehiculoDetalle: MutableState<VehiculoDetalleCompleto?>
) : Function6<String, String, String, String, Int, Int, Unit> {
    override fun invoke(
        placa: String,
        vin: String,
        modelo: String,
        linea: String,
        idMarca: Int,
        idTipoCombustible: Int
    ) {
        viewModel.actualizarDatosVehiculo(placa, vin, modelo, linea, idMarca, idTipoCombustible) {
            // Once saved, the card shows the saved data, named as the loaded catalogues name the ids.
            val catalogos = viewModel.state.value
            vehiculoDetalle.value = vehiculoDetalle.value?.let { anterior ->
                anterior.copy(
                    placa = placa, vin = vin, modelo = modelo, linea = linea, idMarca = idMarca, idTcom = idTipoCombustible,
                    nomMarca = catalogos.marcasVehiculos.firstOrNull { it.id == idMarca }?.nombre ?: anterior.nomMarca,
                    nomComb = catalogos.tiposCombustible.firstOrNull { it.id == idTipoCombustible }?.nombre ?: anterior.nomComb
                )
            }
        }
    }

}
