/*
 * Shows a modal dialog for a location validation error. It turns every field of
 * ErrorValidacionUbicacionInfo into one multi-section text report, but puts only a short summary
 * of the error type, GPS and network state and permission on screen. The Copy button places the
 * full report on the clipboard and sets a local flag that changes its label; a LaunchedEffect
 * keyed on that flag clears it after three seconds. The dialog never hides itself: back press and
 * the Close button both call onDismiss, and the caller decides whether it stays in composition.
 */
package com.cysarix.socanextapp.ui.certificacion.coordenadas.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cysarix.socanextapp.ui.certificacion.coordenadas.state.ErrorValidacionUbicacionInfo
import kotlinx.coroutines.delay

/**
 * 🚨 Dialog completo para mostrar información detallada sobre errores de validación de ubicación
 * 
 * Proporciona información completa que incluye:
 * - Descripción detallada del error y tipo de error
 * - Permisos de ubicación y proveedores GPS/Red
 * - Información del dispositivo Android (fabricante, modelo, versión)
 * - Configuración del sistema y modo de ahorro de batería
 * - Timestamp y datos técnicos completos
 * - Botón para copiar TODO el mensaje al portapapeles
 * 
 * @param errorInfo Información completa del error de validación
 * @param onDismiss Callback cuando se cierra el dialog
 */
@Composable
fun ErrorValidacionUbicacionDialog(
    errorInfo: ErrorValidacionUbicacionInfo,
    onDismiss: () -> Unit
) {
    // Read from the composition local during composition and captured by the Copy button's click
    // lambda below.
    val clipboardManager = LocalClipboardManager.current
    // remember keeps the flag across recompositions, but it starts again at false whenever the
    // dialog leaves and re-enters composition.
    var mostrarMensajeCopiado by remember { mutableStateOf(false) }
    
    // Toda la información del error formateada en texto legible
    val mensajeCompleto = """
        ═══════════════════════════════════════
        🚨 ERROR DE VALIDACIÓN DE UBICACIÓN 🚨
        ═══════════════════════════════════════
        
        ⚠️ TIPO DE ERROR:
        ${errorInfo.tipoError}
        
        📍 INFORMACIÓN DE UBICACIÓN:
        Permiso de Ubicación: ${errorInfo.permisoUbicacion}
        Proveedor GPS: ${errorInfo.proveedorGPS}
        Proveedor Red: ${errorInfo.proveedorRed}
        Estado GPS: ${errorInfo.estadoGPS}
        Estado Red: ${errorInfo.estadoRed}
        Última Ubicación Conocida: ${errorInfo.ultimaUbicacionConocida}
        
        🔧 CONFIGURACIÓN DEL SISTEMA:
        Configuración de Ubicación: ${errorInfo.configuracionUbicacion}
        Modo Ahorro de Batería: ${errorInfo.modoAhorroBateria}
        Intentos Realizados: ${errorInfo.intentosRealizados}
        Tiempo de Espera: ${errorInfo.tiempoEspera}ms
        
        📱 INFORMACIÓN DEL DISPOSITIVO:
        Dispositivo: ${errorInfo.dispositivoInfo}
        Fabricante: ${errorInfo.fabricante}
        Modelo: ${errorInfo.modelo}
        Versión Android: ${errorInfo.versionAndroid}
        Nivel API: ${errorInfo.nivelAPI}
        Versión App: ${errorInfo.versionApp}
        
        🕐 TIMESTAMP:
        ${errorInfo.timestamp}
        
        🔍 ERROR ORIGINAL:
        ${errorInfo.errorOriginal}
        
        ═══════════════════════════════════════
        📧 ENVÍA ESTE MENSAJE A SOPORTE TÉCNICO
        ═══════════════════════════════════════
    """.trimIndent()
    
    // The report above is rebuilt on every recomposition, so a copy always uses the current
    // errorInfo. Taps outside are ignored, so onDismiss is reached only through back press or the
    // Close button. With usePlatformDefaultWidth off, the card's fillMaxWidth spans the whole
    // window instead of the platform dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The padding comes after the size modifiers, so it shrinks the visible card inside the
        // 90% box: in an 800dp tall window the box is 720dp and the card is 688dp tall.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .padding(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            // The summary card and footer row are stacked with no weight and no scrolling, so the
            // footer sits directly under the summary rather than at the bottom of the card.
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Content - Solo información mínima visible
                Card {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "🔍 Diagnóstico Rápido:",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // Only three fields of errorInfo appear on screen; all the others reach
                        // the user solely through the copied report.
                        Text(
                            text = "Tipo: ${errorInfo.tipoError}",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Both provider states share one line, separated by " | ".
                        Text(
                            text = "GPS: ${errorInfo.estadoGPS} | Red: ${errorInfo.estadoRed}",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            text = "Permisos: ${errorInfo.permisoUbicacion}",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                
                // Footer - Copiar y cerrar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Copies the full report, not the visible summary. Setting the flag relabels
                    // the button and starts the reset timer below. A second press while the flag
                    // is already true does not change the state, so the effect is not restarted
                    // and the label still reverts three seconds after the first press.
                    OutlinedButton(
                        onClick = {
                            clipboardManager.setText(AnnotatedString(mensajeCompleto))
                            mostrarMensajeCopiado = true
                        },
                        modifier = Modifier.padding(horizontal = 4.dp)
                    ) {
                        // The label is driven entirely by mostrarMensajeCopiado, so it follows the
                        // three-second reset automatically.
                        Text(if (mostrarMensajeCopiado) "Copiado" else "Copiar")
                    }
                    // Uses the same onDismiss callback as a back press, so both ways of closing
                    // behave the same for the caller.
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Cerrar",
                            modifier = Modifier.padding(end = 4.dp)
                        )
                        Text("Cerrar")
                    }
                }
            }
        }
    }
    
    // Auto-ocultar mensaje copiado después de 3 segundos
    LaunchedEffect(mostrarMensajeCopiado) {
        // The effect restarts each time the key changes. When the key is false, at first
        // composition or right after the reset, it does nothing.
        if (mostrarMensajeCopiado) {
            // If the dialog leaves composition during this wait, the coroutine is cancelled and
            // the reset is skipped. Nothing is lost, because the remembered state is discarded
            // anyway.
            delay(3000)
            mostrarMensajeCopiado = false
        }
    }
}
