/*
 * Returns a click handler that sends the negated expanded state.
 */
package com.cysarix.socanextapp.ui.consultas.components

internal fun modernSearchCardExpandToggle(
    onExpandedChange: (Boolean) -> Unit,
    isExpanded: Boolean
): () -> Unit = { onExpandedChange(!isExpanded) }
