package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString

// --- Data class para centralizar la configuración de las alertas ---
data class ConfiguracionAlerta(
    val tipo: TipoAlertaVenta,
    val titulo: String,
    val mensaje: AnnotatedString,
    val icono: ImageVector,
    val colorFondo: Color,
    val colorIcono: Color,
    val colorTexto: Color,
    val textoBotonPrimario: String,
    val textoBotonSecundario: String? = null
)
