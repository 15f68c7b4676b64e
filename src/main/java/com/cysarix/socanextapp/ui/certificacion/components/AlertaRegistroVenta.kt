/*
 * Turns the outcome of a chip sale registration into a modal alert. determinarTipoAlerta maps an
 * HTTP status and an optional error message to a TipoAlertaVenta. It first scans reglasAlerta in
 * list order, then falls back to status ranges. That value is what AlertaRegistroVenta takes as
 * tipo. AlertaRegistroVenta asks obtenerConfiguracionAlerta for a ConfiguracionAlerta holding the
 * title, styled message, icon, colours and button labels, and lays them out in a card inside a
 * Dialog. obtenerConfiguracionAlerta reads MaterialTheme colours, so it can only run during
 * composition.
 */
package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Dialog de alerta para el registro de venta
 * Muestra diferentes tipos de alertas según el resultado del proceso
 *
 * @param visible Controla la visibilidad del dialog
 * @param tipo Tipo de alerta a mostrar
 * @param mensajePersonalizado Mensaje adicional opcional
 * @param onConfirmar Callback cuando se confirma la acción
 * @param onCancelar Callback cuando se cancela (para errores con opción de reintento)
 * @param onDismiss Callback cuando se cierra el dialog presionando fuera o con back
 */
@Composable
fun AlertaRegistroVenta(
    visible: Boolean,
    tipo: TipoAlertaVenta,
    mensajePersonalizado: String? = null,
    onConfirmar: () -> Unit,
    onCancelar: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Returning before anything is composed removes the dialog entirely. None of the callbacks
    // here change visible, so the caller must clear it to close the alert.
    if (!visible) return

    // Definir configuración según el tipo de alerta
    val configuracion = obtenerConfiguracionAlerta(tipo, mensajePersonalizado)

    // Back press goes to onDismiss, but taps outside the card are ignored, so the user can leave
    // only with back or one of the buttons.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        // The background follows the alert kind: primaryContainer for success, tertiaryContainer
        // for the warning kinds, and errorContainer for connection and general errors.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = configuracion.colorFondo
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 8.dp
            )
        ) {
            // spacedBy puts 16dp between every child, including the Spacer below.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Icono grande en la parte superior
                Icon(
                    imageVector = configuracion.icono,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = configuracion.colorIcono
                )

                // Título de la alerta
                Text(
                    text = configuracion.titulo,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = configuracion.colorTexto,
                    textAlign = TextAlign.Center
                )

                // Descripción y detalles del problema
                Text(
                    text = configuracion.mensaje,
                    style = MaterialTheme.typography.bodyLarge,
                    color = configuracion.colorTexto.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                    lineHeight = MaterialTheme.typography.bodyLarge.lineHeight
                )

                // With a 16dp gap on each side of this 8dp spacer, the buttons sit 40dp below the
                // message instead of 16dp.
                Spacer(modifier = Modifier.height(8.dp))

                // Botones de acción
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (configuracion.textoBotonSecundario != null) {
                        // Two buttons share the row with a 12dp gap. ErrorConexion and
                        // ErrorGeneral set "Cancelar" as the secondary label, and ChipDuplicado
                        // sets it to null.
                        Arrangement.spacedBy(12.dp)
                    } else {
                        // A single button is centred in the row.
                        Arrangement.Center
                    },
                    verticalAlignment = Alignment.Top
                ) {
                    // Botón secundario (cancelar/reintentar) si se proporciona
                    if (configuracion.textoBotonSecundario != null && onCancelar != null) {
                        // Needs both the label and onCancelar. If onCancelar is null the secondary
                        // slot stays empty, and the primary button, still weighted 1f, spans the
                        // whole row.
                        OutlinedButton(
                            onClick = onCancelar,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = configuracion.colorTexto.copy(alpha = 0.7f)
                            )
                        ) {
                            // The null check in the enclosing if lets the label pass as a non-null
                            // String.
                            Text(
                                text = configuracion.textoBotonSecundario,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                    // Botón principal (confirmar/OK/corregir)
                    Button(
                        onClick = onConfirmar,
                        modifier = if (configuracion.textoBotonSecundario != null) {
                            // Equal weights split the row width evenly with the outlined button.
                            Modifier.weight(1f)
                        } else {
                            // Takes 60% of the row width and is centred by the Arrangement.Center
                            // chosen above.
                            Modifier.fillMaxWidth(0.6f) // Botón más pequeño cuando es único
                        },
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = configuracion.colorIcono,
                            contentColor = Color.White
                        )
                    ) {
                        // Labels come from obtenerConfiguracionAlerta: Continuar, Entendido,
                        // Corregir or Reintentar. Every one of them calls onConfirmar, so the
                        // caller tells a retry from an acknowledgement by the tipo it passed.
                        Text(
                            text = configuracion.textoBotonPrimario,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Obtiene la configuración según el tipo de alerta
 */
@Composable
private fun obtenerConfiguracionAlerta(
    tipo: TipoAlertaVenta,
    mensajePersonalizado: String?
): ConfiguracionAlerta {
    // The when has no else branch, so every subtype of TipoAlertaVenta must be covered here, and a
    // new subtype won't compile until it gets a branch. A non-null mensajePersonalizado replaces
    // the default text in every branch except ChipDuplicado, which always shows its fixed text.
    return when (tipo) {
        is TipoAlertaVenta.Exito -> ConfiguracionAlerta(
            tipo = tipo,
            titulo = "¡Venta Registrada Exitosamente!",
            mensaje = buildAnnotatedString {
                // In determinarTipoAlerta only a 201 response maps to Exito.
                append(
                    mensajePersonalizado
                        ?: ("La venta del chip se ha registrado correctamente en el sistema. " +
                            "El chip ahora está asociado al vehículo y puede circular normalmente.")
                )
            },
            icono = Icons.Default.CheckCircle,
            colorFondo = MaterialTheme.colorScheme.primaryContainer,
            colorIcono = Color(0xFF4CAF50), // Verde éxito
            colorTexto = MaterialTheme.colorScheme.onPrimaryContainer,
            textoBotonPrimario = "Continuar"
        )

        is TipoAlertaVenta.ChipDuplicado -> ConfiguracionAlerta(
            tipo = tipo,
            titulo = "⚠️ Chip Ya Registrado",
            mensaje = buildAnnotatedString {
                // buildAnnotatedString lets the middle phrase be bold while the surrounding text
                // keeps the style given to Text.
                append("Este chip ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append("ya se registró")
                }
                // The two newlines leave a blank line between the notice and the instruction to
                // use another iButton.
                append(" en una venta anterior.\n\nDebe usar un iButton diferente para continuar.")
            },
            icono = Icons.Default.Warning,
            colorFondo = MaterialTheme.colorScheme.tertiaryContainer,
            colorIcono = Color(0xFFFF9800), // Naranja advertencia
            colorTexto = MaterialTheme.colorScheme.onTertiaryContainer,
            textoBotonPrimario = "Entendido",
            textoBotonSecundario = null
        )

        is TipoAlertaVenta.ErrorValidacion -> ConfiguracionAlerta(
            tipo = tipo,
            titulo = "Datos Incorrectos",
            mensaje = buildAnnotatedString {
                // The default adds guidance to the type's own text. For example,
                // ErrorValidacion("ID del chip inválido") reads "ID del chip inválido. Por favor,
                // revise los datos…". determinarTipoAlerta also sends 401, 403 and 404 here, so
                // session and permission problems appear under "Datos Incorrectos" with a
                // "Corregir" button.
                append(
                    mensajePersonalizado
                        ?: (tipo.mensaje + ". Por favor, revise los datos ingresados y corrija los errores antes de continuar.")
                )
            },
            icono = Icons.Default.Warning,
            colorFondo = MaterialTheme.colorScheme.tertiaryContainer,
            colorIcono = Color(0xFFFF9800), // Naranja advertencia
            colorTexto = MaterialTheme.colorScheme.onTertiaryContainer,
            textoBotonPrimario = "Corregir"
        )

        is TipoAlertaVenta.ErrorConexion -> ConfiguracionAlerta(
            tipo = tipo,
            titulo = "Sin Conexión al Servidor",
            mensaje = buildAnnotatedString {
                // ErrorConexion carries no text of its own, so without mensajePersonalizado this
                // fixed message is shown. determinarTipoAlerta returns it for 5xx codes and for
                // zero or negative codes.
                append(
                    mensajePersonalizado
                        ?: ("No se pudo establecer conexión con el servidor. " +
                            "Verifique su conexión a internet y que el servidor esté disponible, " +
                            "luego intente nuevamente.")
                )
            },
            icono = Icons.Default.Error,
            colorFondo = MaterialTheme.colorScheme.errorContainer,
            colorIcono = MaterialTheme.colorScheme.error,
            colorTexto = MaterialTheme.colorScheme.onErrorContainer,
            textoBotonPrimario = "Reintentar",
            textoBotonSecundario = "Cancelar"
        )

        is TipoAlertaVenta.ErrorGeneral -> ConfiguracionAlerta(
            tipo = tipo,
            titulo = "Error Inesperado",
            mensaje = buildAnnotatedString {
                // For ErrorGeneral("Error desconocido (Código: 302)") the dialog reads "Error
                // desconocido (Código: 302). Si el problema persiste, contacte al administrador
                // del sistema."
                append(
                    mensajePersonalizado
                        ?: (tipo.mensaje + ". Si el problema persiste, contacte al administrador del sistema.")
                )
            },
            icono = Icons.Default.Error,
            colorFondo = MaterialTheme.colorScheme.errorContainer,
            colorIcono = MaterialTheme.colorScheme.error,
            colorTexto = MaterialTheme.colorScheme.onErrorContainer,
            textoBotonPrimario = "Reintentar",
            textoBotonSecundario = "Cancelar"
        )
    }
}

/**
 * Lista completa de reglas para determinar tipos de alerta
 * Ordenada por especificidad: más específicas primero, más generales después
 *
 * Códigos HTTP cubiertos:
 * - 201: Registro exitoso
 * - 400: Bad Request - Errores de validación
 * - 401: Unauthorized - Sesión expirada
 * - 403: Forbidden - Sin permisos
 * - 404: Not Found - Recurso no encontrado
 * - 409: Conflict - Datos duplicados
 * - 422: Unprocessable Entity - Error de negocio
 * - 5xx: Errores del servidor
 */
private val reglasAlerta = listOf(
    // Éxito
    ReglaTipoAlerta(
        codigosHttp = listOf(201),
        crearTipo = { TipoAlertaVenta.Exito }
    ),

    // Chip duplicado - 409 Conflict
    ReglaTipoAlerta(
        codigosHttp = listOf(409),
        crearTipo = { TipoAlertaVenta.ChipDuplicado }
    ),

    // Errores de validación - 400 Bad Request se clasifica según contenido
    ReglaTipoAlerta(
        codigosHttp = listOf(400),
        patronesMensaje = listOf("placa"),
        mensajePersonalizado = "Formato de placa inválido",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Formato de placa inválido") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(400),
        patronesMensaje = listOf("chip", "ibutton"),
        mensajePersonalizado = "ID del chip inválido",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "ID del chip inválido") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(400),
        patronesMensaje = listOf("tipo", "venta"),
        mensajePersonalizado = "Tipo de venta no válido",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Tipo de venta no válido") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(400),
        patronesMensaje = listOf("taller", "establecimiento"),
        mensajePersonalizado = "Taller no válido o inactivo",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Taller no válido o inactivo") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(400),
        patronesMensaje = listOf("observaciones"),
        mensajePersonalizado = "Las observaciones exceden el límite permitido",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Las observaciones exceden el límite permitido") }
    ),

    // Errores de negocio - 422 Unprocessable Entity
    ReglaTipoAlerta(
        codigosHttp = listOf(422),
        patronesMensaje = listOf("placa"),
        mensajePersonalizado = "La placa no cumple con el formato requerido",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "La placa no cumple con el formato requerido") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(422),
        patronesMensaje = listOf("chip"),
        mensajePersonalizado = "El chip no es válido o no está disponible",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "El chip no es válido o no está disponible") }
    ),

    // Errores de autenticación/autorización
    ReglaTipoAlerta(
        codigosHttp = listOf(401),
        mensajePersonalizado = "Sesión expirada. Por favor, inicie sesión nuevamente",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Sesión expirada. Por favor, inicie sesión nuevamente") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(403),
        mensajePersonalizado = "No tiene permisos para realizar esta operación",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "No tiene permisos para realizar esta operación") }
    ),
    ReglaTipoAlerta(
        codigosHttp = listOf(404),
        mensajePersonalizado = "Recurso no encontrado. Verifique los datos",
        crearTipo = { TipoAlertaVenta.ErrorValidacion(it ?: "Recurso no encontrado. Verifique los datos") }
    ),

    // Errores del servidor - 5xx
    ReglaTipoAlerta(
        codigosHttp = listOf(500, 502, 503, 504),
        crearTipo = { TipoAlertaVenta.ErrorConexion }
    )
)

/**
 * Determina el tipo de alerta según el código HTTP y mensaje de error
 *
 * @param codigoHttp Código HTTP del error (400, 409, 422, 500, etc.)
 * @param mensaje Mensaje de error opcional con detalles específicos
 * @return TipoAlertaVenta correspondiente al error
 *
 * Prioridad de clasificación:
 * 1. Éxito (201)
 * 2. Duplicación de chip (409)
 * 3. Errores específicos por tipo de campo (400, 422)
 * 4. Errores de autenticación/autorización (401, 403, 404)
 * 5. Errores de servidor (5xx)
 * 6. Errores generales por rango de código
 */
fun determinarTipoAlerta(
    codigoHttp: Int,
    mensaje: String?
): TipoAlertaVenta {
    // Normalizar mensaje para búsqueda case-insensitive
    val mensajeLower = mensaje?.lowercase() ?: ""

    // Buscar regla que coincida con código HTTP y patrones del mensaje
    val reglaEncontrada = reglasAlerta.firstOrNull { regla ->
        regla.codigosHttp.contains(codigoHttp) &&
        (regla.patronesMensaje.isEmpty() ||
         regla.patronesMensaje.all { patron -> mensajeLower.contains(patron) })
    }

    // Si hay una regla específica, usarla
    if (reglaEncontrada != null) {
        // A rule's fixed mensajePersonalizado wins over the server text, which is used only when
        // the rule has none; the 201, 409 and 5xx lambdas ignore the argument. Every pattern of a
        // rule must appear in the lowercased message, and list order breaks ties. For a 400 with
        // "Placa y chip inválidos" the placa rule wins, while "Chip inválido" matches no 400 rule
        // because "ibutton" is missing. A null message becomes "", which contains no pattern, so
        // only pattern-free rules can match.
        return reglaEncontrada.crearTipo(reglaEncontrada.mensajePersonalizado ?: mensaje)
    }

    // Si no hay coincidencia con patrón, buscar por código HTTP solamente
    val reglaPorCodigo = reglasAlerta.firstOrNull { regla ->
        regla.codigosHttp.contains(codigoHttp) && regla.patronesMensaje.isEmpty()
    }

    // Codes 400 and 422 have no pattern-free rule, so a message that fits none of their patterns
    // falls through to the range check below. For example, 400 with "Fecha requerida" becomes
    // ErrorValidacion("Fecha requerida"). 501, absent from the 5xx rule, still becomes
    // ErrorConexion there.
    if (reglaPorCodigo != null) {
        return reglaPorCodigo.crearTipo(reglaPorCodigo.mensajePersonalizado ?: mensaje)
    }

    // Clasificación por rango de código HTTP como fallback
    return when (codigoHttp) {
        in 400..499 -> TipoAlertaVenta.ErrorValidacion(mensaje ?: "Error de validación de datos")
        in 500..599 -> TipoAlertaVenta.ErrorConexion
        else -> {
            // This branch covers codes below 400 and above 599. Zero or negative values, which no
            // HTTP status uses, are treated as connection failures.
            if (codigoHttp <= 0) {
                TipoAlertaVenta.ErrorConexion
            } else {
                // Any other code lands here, including 3xx, codes of 600 and above, and 200, since
                // only 201 counts as success. For example, 200 with a null message gives
                // ErrorGeneral("Error desconocido (Código: 200)").
                TipoAlertaVenta.ErrorGeneral(mensaje ?: "Error desconocido (Código: $codigoHttp)")
            }
        }
    }
}
