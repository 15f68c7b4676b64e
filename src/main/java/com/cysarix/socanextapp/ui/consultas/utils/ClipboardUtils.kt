package com.cysarix.socanextapp.ui.consultas.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * Copia valores de las consultas al portapapeles.
 */
object ClipboardUtils {

    /**
     * Replaces the clipboard with text under label and confirms it with a short Toast.
     */
    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(context, "$label copiado", Toast.LENGTH_SHORT).show()
    }
}
