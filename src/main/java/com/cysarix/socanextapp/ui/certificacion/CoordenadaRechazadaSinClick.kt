package com.cysarix.socanextapp.ui.certificacion

/**
 * CoordenadaRechazadaItemContent passes this as the row click handler, so tapping a row there does nothing.
 */
object CoordenadaRechazadaSinClick : Function0<Unit> {
    override fun invoke() {
    }
}
