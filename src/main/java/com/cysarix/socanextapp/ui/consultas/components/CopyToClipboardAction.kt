/*
 * Wraps one clipboard copy as a no-argument function so it can be passed directly as a click
 * handler.
 */
package com.cysarix.socanextapp.ui.consultas.components

import android.content.Context

import com.cysarix.socanextapp.ui.consultas.utils.ClipboardUtils

internal class CopyToClipboardAction (private val context: Context, private val label: String, private val value: String) : () -> Unit {
    override fun invoke() {
        ClipboardUtils.copyToClipboard(context, label, value)
    }
}
