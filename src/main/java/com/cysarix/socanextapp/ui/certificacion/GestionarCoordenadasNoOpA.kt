/*
 * Singleton action that does nothing when invoked and returns Unit.
 */
package com.cysarix.socanextapp.ui.certificacion

object GestionarCoordenadasNoOpA : Function0<Unit> {
    override fun invoke() {
    }
}
