/*
 * Gives the key for a lazy list position by looking up $items at that index and applying $key to
 * it. An index outside the list throws, and Compose expects the keys to be unique.
 */
package com.cysarix.socanextapp.ui.certificacion;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ItemsKeyC extends Lambda implements Function1 {
    final List $items;
    final Function1 $key;

    public ItemsKeyC(Function1 function1, List list) {
        super(1);
        this.$key = function1;
        this.$items = list;
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        return this.$key.invoke(this.$items.get(index));
    }
}
