/*
 * Renders a card with two radio groups: the sale type, kept as the string "venta" or "garantia",
 * and whether the vehicle is certified, kept as the Int 0 (certified) or 1 (not certified). The
 * component holds no state of its own. It only compares the values it is given, and it reports
 * each choice through action objects built from the two callbacks. The caller must store the new
 * value and pass it back before the selection moves. A null vehiculoExterno, or any other
 * tipoVenta string, leaves every radio in that group unselected.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Tipo de venta ("venta"/"garantia") y si el vehículo fue certificado por CCC (0) o no (1).
 */
@Composable
fun FormularioVehiculo(
    tipoVenta: String,
    onTipoVentaChange: (String) -> Unit,
    vehiculoExterno: Int?,
    onVehiculoExternoChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "Tipo de venta",
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Selection depends on an exact string comparison, so values such as "Venta" or
                // "GARANTIA" would leave both options unmarked.
                OpcionRadio("Venta", tipoVenta == "venta", SeleccionarVentaAction(onTipoVentaChange))
                OpcionRadio("Garantía", tipoVenta == "garantia", SeleccionarGarantiaAction(onTipoVentaChange))
            }
            Text(
                "¿Vehículo certificado por CCC?",
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // 0 marks "Certificado" and 1 marks "No certificado". Null or any other Int shows
                // neither as selected.
                OpcionRadio("Certificado", vehiculoExterno == 0, SeleccionarCertificadoAction(onVehiculoExternoChange))
                OpcionRadio("No certificado", vehiculoExterno == 1, SeleccionarNoCertificadoAction(onVehiculoExternoChange))
            }
        }
    }
}

/**
 * One labelled radio option. The row and the RadioButton both call the same onClick, so tapping
 * the label also selects the option.
 */
@Composable
private fun OpcionRadio(texto: String, seleccionado: Boolean, onClick: () -> Unit) {
    // selectable on the whole row makes the label part of the tap target and exposes the selected
    // state to accessibility services.
    Row(
        modifier = Modifier.selectable(selected = seleccionado, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = seleccionado, onClick = onClick)
        Text(texto)
    }
}
