/*
 * Connects a Play services task failure to onValidacionFailure. The listener captures its strings,
 * counter and callback when it is built, and when the task fails it passes them on together with
 * the exception.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import android.location.Location
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.ErrorValidacionUbicacionInfo
import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

class ValidacionUbicacionFailureListener(
    // Valores CONGELADOS (no se recomponen)
    private val timestamp: Long,
    private val titulo: String,
    private val mensaje: String,
    private val ubicacion: String,
    private val fecha: String,
    private val usuario: String,
    private val codigo: String,
    private val token: String,
    private val url: String,
    private val detalle: String,
    private val etiqueta: String,
    private val tipo: String,
    private val contador: Ref.IntRef,
    private val callback: (Location?, String?, ErrorValidacionUbicacionInfo?) -> Unit
) : OnFailureListener {

    /**
     * The Ref.IntRef counter is a mutable holder shared by reference, so any change
     * onValidacionFailure makes to it is visible to whoever created this listener.
     */
    override fun onFailure(e: Exception) {
        onValidacionFailure(
            timestamp, titulo, mensaje, ubicacion, fecha, usuario, codigo, token,
            url, detalle, etiqueta, tipo, contador, callback, e
        )
    }
}
