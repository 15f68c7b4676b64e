package com.cysarix.socanextapp.ui.certificacion

/**
 * ItemsContentB passes this as the row click handler, so tapping a row there does nothing.
 */
object GestionarCoordenadasNoOpB : Function0<Unit> {
    override fun invoke() {
    }
}
