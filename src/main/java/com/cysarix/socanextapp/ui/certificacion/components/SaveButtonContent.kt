/*
 * Fills the save button's row with either a busy state or the normal label, chosen from isLoading
 * in the shared edit state each time it composes. While loading it shows a 16 dp spinner with
 * "Guardando...". Otherwise it shows an 18 dp save icon with "Guardar Cambios".
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Takes the Button content's RowScope as its argument.
 */
private class SaveButtonContent(
    private val editState: MutableState<VehicleEditState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // This reads editState.value, so any change to isLoading swaps the content at the next
        // recomposition.
        if (editState.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
            // Both branches use the same 8 dp gap, so the text keeps its place when the content
            // switches.
            Spacer(modifier = Modifier.width(8.dp))
            Text("Guardando...")
        } else {
            Icon(
                imageVector = Icons.Default.Save,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text("Guardar Cambios")
        }
    }
}
