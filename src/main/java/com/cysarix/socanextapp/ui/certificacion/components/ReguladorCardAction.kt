/*
 * Defines a private function object whose invoke body is empty, so calling it does nothing.
 */
package com.cysarix.socanextapp.ui.certificacion.components

private object ReguladorCardAction : () -> Unit{
    override fun invoke() {
        // Sin acción
    }
}
