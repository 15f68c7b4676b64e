package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

/**
 * Content type for an item of a list of coordinates, looked up by index.
 */
class ItemContentTypeWrapper(
    private val type: Function1<TallerCoordenada, Void?>,
    private val items: List<TallerCoordenada>
) : Function1<Int, Void?> {
    /**
     * The item count handed to the lazy list must equal items.size, or this lookup throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Void? = type.invoke(items[index])
}
