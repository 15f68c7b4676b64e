/*
 * Composable Aceptar button whose press calls the view model's limpiarError through a new
 * LimpiarErrorClick built on each recomposition.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LimpiarErrorButton(
    private val viewModel: VehiculosEquipoViewModel
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = LimpiarErrorClick(viewModel),
            content = { Text("Aceptar") }
        )
    }
}
