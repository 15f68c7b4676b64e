/*
 * A singleton callback whose invoke does nothing, so one shared instance serves every use.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal object DistanciaCardEmptyAction : () -> Unit {
    override fun invoke() {}
}
