/*
 * Draws one card per regulador, stacked from the top of a column under a fixed gap. The list and
 * Android context are fixed at construction and read on each composition. Each card's inner
 * content is delegated to ReguladorCardContent, along with the item's position.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.Regulador

// Componente principal para el contenido animado
internal class VehiculoReguladorAnimatedContent(
    private val reguladores: List<Regulador>,
    private val context: Context
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, e.g.
     * content(scope). A changed list needs a new instance.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // With an empty list, only this 12dp gap is drawn.
            Spacer(modifier = Modifier.height(12.dp))

            // The debug log runs inside composition, so it fires again on every recomposition. The
            // index is zero-based.
            reguladores.forEachIndexed { index, regulador ->
                // Log para debuggear los IDs
                Log.d("VehiculoRegulador", "Regulador - ID: ${regulador.id}, idMarca: ${regulador.idMarca}, idGen: ${regulador.idGen}")

                // The 3dp vertical padding on each card leaves 6dp between neighbouring cards.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    ReguladorCardContent(
                        index = index,
                        regulador = regulador,
                        context = context
                    )
                }
            }
        }
    }
}
