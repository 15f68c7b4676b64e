/*
 * Turns a location and a context into a no-argument click handler that copies those coordinates to
 * the clipboard.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.content.Context
import android.location.Location

internal class CopiarCoordenadasAction(
    private val location: Location,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        copiarCoordenadasAlPortapapeles(location, context)
    }
}
