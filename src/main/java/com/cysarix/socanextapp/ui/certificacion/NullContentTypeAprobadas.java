/*
 * Content-type function that returns null for every coordinate, so all the items it serves share
 * one content type. INSTANCE can be shared because the lambda holds no state.
 */
package com.cysarix.socanextapp.ui.certificacion;

import com.cysarix.socanextapp.data.models.TallerCoordenada;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NullContentTypeAprobadas extends Lambda<Void> implements Function1<TallerCoordenada, Void> {
    public static final NullContentTypeAprobadas INSTANCE = new NullContentTypeAprobadas();

    public NullContentTypeAprobadas() {
        super(1);
    }

    @Override
    public final Void invoke(TallerCoordenada tallerCoordenada) {
        return null;
    }
}
