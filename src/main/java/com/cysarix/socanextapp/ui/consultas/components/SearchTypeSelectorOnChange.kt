package com.cysarix.socanextapp.ui.consultas.components

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Shared no-op callback: any String passed in is ignored.
 */
internal object SearchTypeSelectorOnChange : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) = Unit
}
