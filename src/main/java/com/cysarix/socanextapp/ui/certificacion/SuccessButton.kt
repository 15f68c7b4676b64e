/*
 * Composable Aceptar button whose press calls the view model's dismissSuccessDialog through a
 * DismissSuccessDialogClick made on each recomposition.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SuccessButton(
    private val viewModel: VehiculosEquipoViewModel
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = DismissSuccessDialogClick(viewModel),
            content = { Text("Aceptar") }
        )
    }
}
