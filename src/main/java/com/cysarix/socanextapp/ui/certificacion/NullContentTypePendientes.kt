/*
 * Gives a null content type for any pending coordinate, including a null one.
 */
package com.cysarix.socanextapp.ui.certificacion

import com.cysarix.socanextapp.data.models.TallerCoordenada

object NullContentTypePendientes : Function1<TallerCoordenada?, Void?> {
    override fun invoke(coordenada: TallerCoordenada?): Void? = null
}
