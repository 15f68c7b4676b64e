/*
 * Shows the edit form for a vehicle inside an animated visibility scope. Every field is read from
 * one MutableState<VehicleEditState>, and every edit writes back a copy of that state with only
 * the changed fields replaced. The plate/VIN fields, the brand and fuel dropdown row, and the
 * model/line fields each get the current value plus a lambda that does such a copy. Picking a
 * brand or fuel stores its name and id and closes that menu in the same copy. The save button
 * hands onUpdateVehicle and editState to ValidateAndUpdateAction, while the error and isLoading
 * fields drive what the form displays.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.data.models.CatalogoItem

/**
 * As an extension on AnimatedVisibilityScope, this can only be called from inside an animated
 * visibility content block, though the body never uses the receiver. Each callback is remembered
 * with editState as its key, so the same lambda instance is kept across recompositions until the
 * state holder itself changes.
 */
@Composable
internal fun AnimatedVisibilityScope.VehicleEditCardAnimatedContent(
    editState: MutableState<VehicleEditState>,
    marcasVehiculos: List<CatalogoItem>,
    tiposCombustible: List<CatalogoItem>,
    onUpdateVehicle: (String, String, String, String, Int, Int) -> Unit
) { Column(
    modifier = Modifier
        .fillMaxWidth()
        .padding(
            top = 16.dp
        ),
    verticalArrangement = Arrangement.spacedBy(16.dp)
) {
    // The column's 16dp top padding plus the 16dp item spacing put this divider between the form
    // and the content above it.
    Divider()

    // Título de edición
    Text(
        text = "Editar Información",
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold
    )

    // Campos básicos
    VehicleBasicInputFields(
        placa = editState.value.placa,
        onPlacaChange = remember(editState) { { placa: String -> editState.value = editState.value.copy(placa = placa) } },
        vin = editState.value.vin,
        onVinChange = remember(editState) { { vin: String -> editState.value = editState.value.copy(vin = vin) } }
    )

    // Dropdowns de marca y combustible
    VehicleBrandFuelRow(
        marcaSeleccionada = editState.value.marcaSeleccionada,
        marcasVehiculos = marcasVehiculos,
        expandedMarca = editState.value.marcasExpanded,
        onExpandedMarcaChange = remember(editState) { { expanded: Boolean ->
            editState.value = editState.value.copy(marcasExpanded = expanded)
        } },
        onMarcaSeleccionada = remember(editState) { { marca: String, marcaId: Int ->
            editState.value = editState.value.copy(
                marcaSeleccionada = marca,
                idMarca = marcaId,
                marcasExpanded = false
            )
        } },
        tipoCombustibleSeleccionado = editState.value.tipoCombustibleSeleccionado,
        tiposCombustible = tiposCombustible,
        expandedCombustible = editState.value.tiposCombustibleExpanded,
        onExpandedCombustibleChange = remember(editState) { { expanded: Boolean ->
            editState.value = editState.value.copy(tiposCombustibleExpanded = expanded)
        } },
        onCombustibleSeleccionado = remember(editState) { { tipo: String, tipoId: Int ->
            editState.value = editState.value.copy(
                tipoCombustibleSeleccionado = tipo,
                idTipoCombustible = tipoId,
                tiposCombustibleExpanded = false
            )
        } }
    )

    // Modelo y línea
    VehicleModelLineFields(
        modelo = editState.value.modelo,
        onModeloChange = remember(editState) { { modelo: String -> editState.value = editState.value.copy(modelo = modelo) } },
        linea = editState.value.linea,
        onLineaChange = remember(editState) { { linea: String -> editState.value = editState.value.copy(linea = linea) } }
    )

    // Error de validación
    if (editState.value.error.isNotEmpty()) {
        // This text is composed only when error is non-empty, so an empty string means no error
        // and leaves no extra 16dp gap in the column.
        Text(
            text = editState.value.error,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }

    // Botón de guardar
    Button(
        onClick = remember(editState, onUpdateVehicle) { ValidateAndUpdateAction(onUpdateVehicle, editState) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !editState.value.isLoading
    ) {
        // Indicador de progreso mientras se guarda
        if (editState.value.isLoading) {
            // While isLoading is true the button is disabled, so further taps cannot start another
            // save, and this 20dp spinner replaces the label.
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            // When isLoading is false, this label is shown and the button is enabled again.
            Text("Guardar")
        }
    }
}
}
