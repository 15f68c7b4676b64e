/*
 * Renders the regulator list as a column of cards, or a hint text when there are none. Each card
 * gets callbacks that carry its list index, so changes, removals and saves go back to the caller
 * by position while the caller keeps the list itself. The brand and generation lists are handed
 * unchanged to every card.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cysarix.socanextapp.data.models.Generacion
import com.cysarix.socanextapp.data.models.MarcaRegulador

// Content shown inside the AnimatedVisibility of ReguladoresSection
@Composable
internal fun AnimatedVisibilityScope.ReguladoresListContent(
    reguladores: List<ReguladorData>,
    onReguladorChange: (Int, ReguladorData) -> Unit,
    onRemoveRegulador: (Int) -> Unit,
    onSaveRegulador: (Int) -> Unit,
    marcasReguladores: List<MarcaRegulador>,
    generaciones: List<Generacion>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This 16dp gap comes before both branches, so the hint and the first card start at the
        // same offset.
        Spacer(modifier = Modifier.height(16.dp))

        // An empty list draws no cards, only the hint text.
        if (reguladores.isEmpty()) {
            Text(
                text = "No hay reguladores registrados. Presiona + para agregar uno.",
                modifier = Modifier.padding(vertical = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        } else {
            // Each lambda captures the index for this composition. If the caller removes item 1 of
            // three and passes the new list, the former item 2 is drawn again with index 1.
            reguladores.forEachIndexed { index, regulador ->
                ReguladorCard(
                    regulador,
                    { updated -> onReguladorChange(index, updated) },
                    { onRemoveRegulador(index) },
                    { onSaveRegulador(index) },
                    marcasReguladores,
                    generaciones,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }
    }
}
