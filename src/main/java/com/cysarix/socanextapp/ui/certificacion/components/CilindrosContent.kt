/*
 * Renders the body of the cylinder accordion as a column, showing either a hint text or one
 * CilindroCard per cylinder. Each card gets index-bound handlers, so shared list-level callbacks
 * learn which position changed. It extends AnimatedVisibilityScope, so it can only be called
 * inside AnimatedVisibility content.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.MarcaCilindro

/**
 * Contenido del acordeón de cilindros
 */
@Composable
fun AnimatedVisibilityScope.CilindrosContent(
    cilindros: List<CilindroData>,
    onCilindroChange: (Int, CilindroData) -> Unit,
    onRemoveCilindro: (Int) -> Unit,
    onSaveCilindro: (Int) -> Unit,
    marcasCilindros: List<MarcaCilindro>,
) {

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // An empty list shows only the prompt to add a cylinder, and no cards are composed.
        if (cilindros.isEmpty()) {
            Text(
                text = "No hay cilindros registrados. Presiona + para agregar uno.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        } else {
            // The handlers are remembered with the callback and index as keys, so a card keeps the
            // same handler objects across recompositions until either key changes. For example,
            // with three cylinders, editing the second card calls onCilindroChange(1, newData).
            cilindros.forEachIndexed { index, cilindro ->
                CilindroCard(
                    cilindro = cilindro,
                    onCilindroChange = remember(onCilindroChange, index) { CilindroChangeHandler(onCilindroChange, index) },
                    onRemoveCilindro = remember(onRemoveCilindro, index) { CilindroRemoveHandler(onRemoveCilindro, index) },
                    onSaveCilindro = remember(onSaveCilindro, index) { CilindroSaveHandler(onSaveCilindro, index) },
                    marcasCilindros = marcasCilindros,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
            }
        }
    }
}
