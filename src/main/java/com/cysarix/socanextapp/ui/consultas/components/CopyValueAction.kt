package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context
import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

/**
 * Lambda para copiar un valor al portapapeles.
 * 
 * @param context Contexto para acceder al clipboard
 * @param label Etiqueta descriptiva del valor copiado
 * @param value Valor a copiar
 */
fun CopyValueAction(
	context: Context,
	label: String,
	value: String
): () -> Unit = {
	ClipboardUtils.copyToClipboard(context, label, value)
}
