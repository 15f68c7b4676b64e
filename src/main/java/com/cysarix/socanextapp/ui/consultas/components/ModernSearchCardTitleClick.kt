/*
 * Wraps the title callback as a plain click handler.
 */
package com.cysarix.socanextapp.ui.consultas.components

internal fun modernSearchCardTitleClick(onTitleClick: () -> Unit): () -> Unit = {
    onTitleClick()
}
