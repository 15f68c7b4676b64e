/*
 * Maps a position in $items to a content type by applying $contentType to $items.get(index). The
 * boxed invoke unboxes the index first, and an index outside the list throws
 * IndexOutOfBoundsException.
 */
package com.cysarix.socanextapp.ui.certificacion;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CoordenadasRechazadasContentType extends Lambda implements Function1 {
    final List $items;
    final Function1 $contentType;

    public CoordenadasRechazadasContentType(Function1 function1, List list) {
        super(1);
        this.$contentType = function1;
        this.$items = list;
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        return this.$contentType.invoke(this.$items.get(index));
    }
}
