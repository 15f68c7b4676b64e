package com.cysarix.socanextapp.ui.consultas

/**
 * Desplazamiento inicial de la animación de entrada: devuelve el valor recibido sin cambios.
 */
object SlideInAnimation : (Int) -> Int {
    /**
     * Identity mapping: a width of 360 gives an initial offset of 360.
     */
    override fun invoke(width: Int): Int = width
}
