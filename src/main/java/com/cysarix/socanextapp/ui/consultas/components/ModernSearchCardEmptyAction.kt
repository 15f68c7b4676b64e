package com.cysarix.socanextapp.ui.consultas.components

// Acción vacía por defecto
internal val ModernSearchCardEmptyAction: () -> Unit = {}
