package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.runtime.MutableState
import com.cysarix.socanextapp.data.models.VehiculoDetalleCompleto

/**
 * Argument order must match actualizarDatosVehiculo: placa, vin, modelo, linea, then the two Ints.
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
        primerValor: Int,
        segundoValor: Int
    ) {
        viewModel.actualizarDatosVehiculo(placa, vin, modelo, linea, primerValor, segundoValor) {
            // Once saved, the card shows the saved data, named as the loaded catalogues name the ids.
            val catalogos = viewModel.state.value
            vehiculoDetalle.value = vehiculoDetalle.value?.let { anterior ->
                anterior.copy(
                    placa = placa, vin = vin, modelo = modelo, linea = linea, idMarca = primerValor, idTcom = segundoValor,
                    nomMarca = catalogos.marcasVehiculos.firstOrNull { it.id == primerValor }?.nombre ?: anterior.nomMarca,
                    nomComb = catalogos.tiposCombustible.firstOrNull { it.id == segundoValor }?.nombre ?: anterior.nomComb
                )
            }
        }
    }

}
