/*
 * Gives a null content type for any rejected coordinate, including a null one.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

object NullContentTypeRechazadas : Function1<TallerCoordenada?, Void?> {
    override fun invoke(coordenada: TallerCoordenada?): Void? = null
}
