/*
 * Shows a vehicle's summary with a button that expands an edit form. The editable values live in
 * one VehicleEditState held in a MutableState. That state is seeded from vehiculoDetalle and
 * rebuilt whenever a vehiculoDetalle that is not equal to the previous one arrives, which discards
 * unsaved edits. The expand button and the animated form both read and write that same state, and
 * onSave receives the values from the form. The remaining composables in this file are stateless
 * rows the form can be built from; they only show values and report changes.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.CatalogoItem
import com.cysarix.socanextapp.data.models.VehiculoDetalleCompleto

/**
 * Datos del vehículo con un formulario desplegable para editarlos.
 */
@Composable
fun VehicleEditCard(
    vehiculoDetalle: VehiculoDetalleCompleto,
    marcasVehiculos: List<CatalogoItem>,
    tiposCombustible: List<CatalogoItem>,
    onSave: (String, String, String, String, Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // remember compares its key with equals. A vehiculoDetalle equal to the previous one keeps the
    // current edits, while any other value rebuilds the state from scratch.
    val editState = remember(vehiculoDetalle) {
        mutableStateOf(
            VehicleEditState(
                placa = vehiculoDetalle.placa,
                vin = vehiculoDetalle.vin,
                modelo = vehiculoDetalle.modelo,
                linea = vehiculoDetalle.linea,
                idMarca = vehiculoDetalle.idMarca,
                marcaSeleccionada = vehiculoDetalle.nomMarca,
                idTipoCombustible = vehiculoDetalle.idTcom,
                tipoCombustibleSeleccionado = vehiculoDetalle.nomComb
            )
        )
    }
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Datos del Vehículo", style = MaterialTheme.typography.titleMedium)
                    // The summary shows the saved values from vehiculoDetalle, not the edits. It
                    // changes only after the caller passes updated details.
                    Text(
                        "${vehiculoDetalle.nomMarca} ${vehiculoDetalle.linea} ${vehiculoDetalle.modelo} · ${vehiculoDetalle.nomComb}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text("VIN: ${vehiculoDetalle.vin}", style = MaterialTheme.typography.bodySmall)
                }
                // remember(editState) keeps the same click action and icon content across
                // recompositions. Both are recreated only if the editState object itself is
                // replaced.
                IconButton(onClick = remember(editState) { ToggleExpandedAction(editState) }) {
                    // The remembered content object is invoked right away to draw the toggle icon
                    // inside the button.
                    remember(editState) { ExpandIconContent(editState) }()
                }
            }
            // AnimatedVisibility removes the form from composition once the exit animation
            // finishes. Reopening the form composes it again from the current editState.
            AnimatedVisibility(visible = editState.value.isExpanded) {
                VehicleEditCardAnimatedContent(editState, marcasVehiculos, tiposCombustible, onSave)
            }
        }
    }
}

/**
 * A plain row of plate and VIN fields. Unlike PlacaVinFields, it sets no keyboard capitalization
 * and no text style.
 */
@Composable
fun VehicleBasicInputFields(
    placa: String,
    onPlacaChange: (String) -> Unit,
    vin: String,
    onVinChange: (String) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(value = placa, onValueChange = onPlacaChange, label = { Text("Placa") }, singleLine = true, modifier = Modifier.weight(1f))
        OutlinedTextField(value = vin, onValueChange = onVinChange, label = { Text("VIN") }, singleLine = true, modifier = Modifier.weight(1f))
    }
}

/**
 * Argument order differs here. CatalogoSelector reports (id, nombre), while these callbacks take
 * (nombre, id), so the lambdas below swap the two values.
 */
@Composable
fun VehicleBrandFuelRow(
    marcaSeleccionada: String,
    marcasVehiculos: List<CatalogoItem>,
    expandedMarca: Boolean,
    onExpandedMarcaChange: (Boolean) -> Unit,
    onMarcaSeleccionada: (String, Int) -> Unit,
    tipoCombustibleSeleccionado: String,
    tiposCombustible: List<CatalogoItem>,
    expandedCombustible: Boolean,
    onExpandedCombustibleChange: (Boolean) -> Unit,
    onCombustibleSeleccionado: (String, Int) -> Unit
) {
    // A single bodySmall style is shared by the labels and items of both dropdowns.
    val textStyle = MaterialTheme.typography.bodySmall
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MarcaSelector(marcaSeleccionada, marcasVehiculos, expandedMarca, onExpandedMarcaChange,
            { id, nombre -> onMarcaSeleccionada(nombre, id) }, textStyle, Modifier.weight(1f))
        TipoCombustibleSelector(tipoCombustibleSeleccionado, tiposCombustible, expandedCombustible, onExpandedCombustibleChange,
            { id, nombre -> onCombustibleSeleccionado(nombre, id) }, textStyle, Modifier.weight(1f))
    }
}

/**
 * Delegates to ModeloLineaFields, with the bodySmall style fixed for both fields.
 */
@Composable
fun VehicleModelLineFields(
    modelo: String,
    onModeloChange: (String) -> Unit,
    linea: String,
    onLineaChange: (String) -> Unit
) = ModeloLineaFields(modelo, onModeloChange, linea, onLineaChange, MaterialTheme.typography.bodySmall)
