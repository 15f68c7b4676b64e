package com.cysarix.socanextapp.ui.consultas.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Lambda para resetear el estado de mensaje de placa copiada después de un delay.
 * 
 * @param showPlacaCopiedMessage Estado mutable que controla la visibilidad del mensaje
 */
fun PlacaCopiedReset(	
	showPlacaCopiedMessage: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
	delay(2000)
	showPlacaCopiedMessage.value = false
}
