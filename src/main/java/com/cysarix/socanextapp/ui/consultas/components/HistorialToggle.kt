package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.runtime.MutableState

/**
 * Lambda que alterna el estado del historial (expandido/contraído).
 * 
 * @param isExpanded Estado mutable que controla si el historial está expandido
 */
fun HistorialToggle(isExpanded: MutableState<Boolean>): () -> Unit = {
	isExpanded.value = !isExpanded.value
}
