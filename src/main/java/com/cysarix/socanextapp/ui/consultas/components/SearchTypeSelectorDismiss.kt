package com.cysarix.socanextapp.ui.consultas.components

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class SearchTypeSelectorDismiss(
    private val onDropdownExpandedChange: Function1<Boolean, Unit>,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Dismissing only ever collapses the menu: it passes false and never toggles.
     */
    override fun invoke() {
        onDropdownExpandedChange(false)
    }
}
