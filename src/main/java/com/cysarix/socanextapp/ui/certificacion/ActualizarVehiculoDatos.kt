package com.cysarix.socanextapp.ui.certificacion

/**
 * Argument order must match actualizarDatosVehiculo: placa, vin, modelo, linea, then the two Ints.
 */
internal class ActualizarVehiculoDatos(
    private val viewModel: VehiculosEquipoViewModel
) : Function6<String, String, String, String, Int, Int, Unit> {
    override fun invoke(
        placa: String,
        vin: String,
        modelo: String,
        linea: String,
        primerValor: Int,
        segundoValor: Int
    ) {
        viewModel.actualizarDatosVehiculo(placa, vin, modelo, linea, primerValor, segundoValor)
    }

}
