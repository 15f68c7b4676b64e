/*
 * Fills a dropdown column with one item per generation, bolding the one whose id equals
 * generacionActualId. Clicking an item passes a copy of the regulator, with idGen replaced by that
 * item's id, to onReguladorChange, then closes the menu by setting the shared expanded state to
 * false.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.cysarix.socanextapp.data.models.Generacion

/**
 * Items del menú dropdown para seleccionar generación
 */
@Composable
fun ColumnScope.ReguladorMenuItems(
    generaciones: List<Generacion>,
    generacionActualId: Int,
    onReguladorChange: (ReguladorData) -> Unit,
    regulador: ReguladorData,
    expandedDelegate: MutableState<Boolean>
) {
    // An empty list falls back to fixed numeric options instead of an empty menu; selection and
    // bolding then compare against the plain numbers.
    if (generaciones.isNotEmpty()) {
        // Si tenemos generaciones disponibles, mostramos nombres
        generaciones.forEach { generacion ->
            DropdownMenuItem(
                text = { 
                    Text(
                        text = generacion.nombre,
                        fontWeight = if (generacion.id == generacionActualId) FontWeight.Bold else FontWeight.Normal
                    ) 
                },
                onClick = {
                    onReguladorChange(regulador.copy(idGen = generacion.id))
                    expandedDelegate.value = false
                }
            )
        }
    } else {
        // Si no hay datos, mostrar opciones básicas (1-6)
        for (i in 1..6) {
            // Example: with no generations and generacionActualId 3, item "3" is bold, and
            // clicking "5" sends a copy with idGen set to 5.
            DropdownMenuItem(
                text = { 
                    Text(
                        text = i.toString(),
                        fontWeight = if (i == generacionActualId) FontWeight.Bold else FontWeight.Normal
                    ) 
                },
                onClick = {
                    onReguladorChange(regulador.copy(idGen = i))
                    expandedDelegate.value = false
                }
            )
        }
    }
}
