/*
 * A callback that does nothing, for parameters that require a () -> Unit.
 */
package com.cysarix.socanextapp.ui.certificacion.components

internal object CilindroCardNoop : () -> Unit {
    override fun invoke() {}
}
