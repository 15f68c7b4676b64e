/*
 * Turns a coordinate-to-key function into an index-to-key function by looking up the coordinate in
 * the list.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

class ItemKeyWrapper(
    private val key: Function1<TallerCoordenada, Any>,
    private val items: List<TallerCoordenada>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
