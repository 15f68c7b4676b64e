package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.Cilindro

/**
 * Columna que muestra todos los cilindros disponibles en formato card.
 * Cada cilindro se muestra en su propia card.
 * 
 * @param cilindros Lista de datos de cilindros a mostrar
 * @param context Contexto que usa el contenido de cada card
 */
@Composable
fun AnimatedVisibilityScope.CilindrosColumn(
    cilindros: List<Cilindro>,
    context: Context
) {
    // This plain Column composes every card at once and has no scroll of its own. An empty list
    // still shows the 12dp spacer. The receiver means it can only be called from inside an
    // AnimatedVisibilityScope.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Espaciado entre el título y las cards
        Spacer(modifier = Modifier.height(12.dp))
        
        // Lista de cards para cada cilindro
        cilindros.forEachIndexed { index, cilindro ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 2.dp
                )
            ) {
                // The index comes from forEachIndexed, so it starts at 0 and follows the list's
                // current order. Reordering or filtering the list changes which index each card
                // gets.
                CilindroDetails(
                    index = index,
                    cilindro = cilindro,
                    context = context
                )
            }
        }
    }
}
