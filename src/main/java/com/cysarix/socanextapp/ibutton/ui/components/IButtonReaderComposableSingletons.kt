/*
 * Keeps fixed Compose content as stored lambdas, created once when the object loads; the
 * row-scoped ones show Spanish text labels, and the others show a refresh or copy icon.
 */
package com.cysarix.socanextapp.ibutton.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the iButton reader UI.
 */
object IButtonReaderComposableSingletons {

    /**
     * The RowScope receiver matches the content slot of a Material3 Button, so it can be passed
     * directly.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Leer iButton")
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Actualizar")
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Reintentar")
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("Limpiar Error")
    }

    /**
     * Same icon and description as lambda-6; screen readers announce the content description.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copiar ROM ID")
    }

    internal val `lambda-6`: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copiar ROM ID")
    }
}
