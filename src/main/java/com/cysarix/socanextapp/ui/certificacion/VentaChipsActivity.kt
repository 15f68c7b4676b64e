/*
 * Renders the chip sale screen in Compose and keeps it in step with VentaChipsViewModel. The view
 * model's state flow drives every field, the error card, the action buttons and the confirmation
 * alert, and each edit or button press goes back to the view model as a callback. A global layout
 * listener works out whether the soft keyboard is open. That flag, together with the focus of the
 * chip and observations fields, sets the extra bottom padding, hides or shows the observations
 * section and triggers automatic scrolling. A private extension turns a byte array into a
 * hexadecimal ROM ID string.
 */
package com.cysarix.socanextapp.ui.certificacion

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.ui.certificacion.components.AlertaRegistroVenta
import com.cysarix.socanextapp.ui.certificacion.components.BotonesAccion
import com.cysarix.socanextapp.ui.certificacion.components.CampoPlacaVehiculo
import com.cysarix.socanextapp.ui.certificacion.components.FormularioVehiculo
import com.cysarix.socanextapp.ui.certificacion.components.SeccionChip
import com.cysarix.socanextapp.ui.ventas.VentaChipsViewModel
import kotlinx.coroutines.launch

// Función para obtener el ROM ID formateado en hexadecimal
private fun ByteArray.getFormattedRomId(): String {
    // With 8 or more bytes the ID is built as the CRC (byte 7), then bytes 1 to 6 in reverse
    // order, then the family byte (byte 0), and any bytes after index 7 are ignored. For example,
    // 01 A1 A2 A3 A4 A5 A6 7F becomes "7FA6A5A4A3A2A101". Shorter arrays are printed in their
    // original order.
    return if (this.size >= 8) {
        // Masking with 0xFF turns the signed byte into 0..255, so 0xA1 prints as "A1" and not as
        // "FFFFFFA1", which is what the negative Int -95 would give.
        val familyCode = "%02X".format(this[0].toInt() and 0xFF) // Byte 0: Familia
        val serialNumber = this.sliceArray(1..6).reversedArray()
            .joinToString("") { "%02X".format(it) } // Bytes 1-6: Serial en hexadecimal, orden invertido
        val crcCode = "%02X".format(this[7].toInt() and 0xFF) // Byte 7: CRC
        
        // Formato final: CRC + serial + familia
        crcCode + serialNumber + familyCode
    } else {
        // Si no tenemos 8 bytes, todos los bytes en hexadecimal
        this.joinToString("") { "%02X".format(it) }
    }
}

/**
 * Pantalla principal de Venta de Chips implementada con Compose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VentaChipsScreen(
    navController: NavHostController,
    tallerId: Int
) {
    val scrollState = rememberScrollState()
    val ventaViewModel: VentaChipsViewModel = viewModel()
    // The State holder is kept as well as its delegated value so that ObservacionesSectionContent
    // can read the latest state itself.
    val viewStateHolder = ventaViewModel.state.collectAsState()
    val viewState by viewStateHolder
    val view = LocalView.current
    
    // Estados para detección de teclado y focus
    var isKeyboardOpen by remember { mutableStateOf(false) }
    // Kept as a MutableState object so the observations section can write its focus into it, while
    // the delegate below reads the same value here.
    val isObservacionesFocusedState = remember { mutableStateOf(false) }
    var isObservacionesFocused by isObservacionesFocusedState
    var isChipFocused by remember { mutableStateOf(false) }
    
    val coroutineScope = rememberCoroutineScope()
    
    // Detector de teclado con logging detallado
    DisposableEffect(view) {
        // Runs on every global layout pass. The keyboard height is the root view height minus the
        // bottom of the visible window frame. For example, a 2400 px root with a visible bottom of
        // 1400 gives 1000 px, about 41%.
        val listener = android.view.ViewTreeObserver.OnGlobalLayoutListener {
            val rect = android.graphics.Rect()
            view.getWindowVisibleDisplayFrame(rect)
            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            
            android.util.Log.d("com.cysarix.socanextapp-iButton", "=== DETECCIÓN TECLADO ===")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Altura pantalla: $screenHeight px")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Altura teclado: $keypadHeight px")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Porcentaje teclado: ${(keypadHeight.toFloat() / screenHeight * 100).toInt()}%")
            // The lambda reads the delegated states when the callback runs, so these logs show
            // current values and not values from the first composition.
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Estado actual teclado: $isKeyboardOpen")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Observaciones enfocadas: $isObservacionesFocused")
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Chip enfocado: $isChipFocused")
            
            // With a 2400 px screen the threshold is 600 px, so the 1000 px example above counts
            // as open.
            val isOpen = keypadHeight > screenHeight * 0.25 // Consideramos teclado abierto si ocupa más del 25%
            android.util.Log.d("com.cysarix.socanextapp-iButton", "Nuevo estado teclado: $isOpen")
            
            // The state is only written on an open/closed transition, so the effects keyed on it
            // restart only then.
            if (isKeyboardOpen != isOpen) {
                android.util.Log.d("com.cysarix.socanextapp-iButton", "CAMBIO DE ESTADO: $isKeyboardOpen -> $isOpen")
                isKeyboardOpen = isOpen
            } else {
                android.util.Log.d("com.cysarix.socanextapp-iButton", "Sin cambio de estado")
            }
            android.util.Log.d("com.cysarix.socanextapp-iButton", "=========================")
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        
        // Removing the listener when the view changes or the screen leaves composition stops it
        // from writing state that is no longer shown.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    
    // Observar cambios en el error
    LaunchedEffect(viewState.error) {
        if (viewState.error.isNotEmpty()) {
        }
    }

    // While the keyboard is open and the chip or observations field has focus, the scrolling
    // column gets 200 dp of bottom padding so the lower fields can scroll up above the keyboard.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Venta Chip Técnica") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Volver",
                            tint = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(scrollState)
                .padding(16.dp)
                .padding(
                    bottom = if (isKeyboardOpen && (isObservacionesFocused || isChipFocused)) 200.dp else 0.dp
                ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Campos del formulario usando los componentes existentes
            CampoPlacaVehiculo(
                placa = viewState.placa,
                placaConfirmacion = viewState.placaConfirmacion,
                onPlacaChange = { ventaViewModel.updatePlaca(it) },
                onPlacaConfirmacionChange = PlacaConfirmacionAction(ventaViewModel),
                errorPlaca = viewState.errorPlaca.ifEmpty { null }
            )
            
            // The same vehiculoExterno value is also passed to BotonesAccion further down.
            FormularioVehiculo(
                tipoVenta = viewState.tipoVenta,
                onTipoVentaChange = TipoVentaAction(ventaViewModel),
                vehiculoExterno = viewState.vehiculoExterno,
                onVehiculoExternoChange = VehiculoExternoAction(ventaViewModel)
            )
            
            // Sección de chip con lógica de scroll integrada
            SeccionChip(
                idChip = viewState.idChip,
                chipError = viewState.errorChip,
                iButtonError = viewState.errorLectura,
                isReadingIButton = viewState.isLecturaActiva,
                isLoading = viewState.isLoading,
                iButtonDeviceCount = viewState.deviceCount,
                onChipChange = IdChipAction(ventaViewModel),
                onLeerIButton = LeerIButtonAction(ventaViewModel),
                onClearChip = ClearChipAction(ventaViewModel),
                onFocusChange = { isFocused ->
                    isChipFocused = isFocused
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "Chip focus cambiado: $isFocused")
                    if (isFocused) {
                        android.util.Log.d("com.cysarix.socanextapp-iButton", "Scroll a chip iniciado")
                        // Scroll al chip cuando se enfoca
                        coroutineScope.launch {
                            // This first scroll goes to the bottom. Once the keyboard is reported
                            // open, the effect keyed on chip focus then scrolls back up.
                            scrollState.animateScrollTo(scrollState.maxValue)
                        }
                    }
                }
            )
            
            // El campo de observaciones se oculta si el teclado está abierto para otro campo
            val shouldShowAdditionalContent = !isKeyboardOpen || isObservacionesFocused
            
            // Keyed on both flags, so a change in either cancels any scroll still running and
            // checks the condition again.
            LaunchedEffect(isKeyboardOpen, isObservacionesFocused) {
                if (isKeyboardOpen && isObservacionesFocused && shouldShowAdditionalContent) {
                    android.util.Log.d("com.cysarix.socanextapp-iButton", "Scroll a observaciones iniciado")
                    // Scroll hasta abajo cuando observaciones están enfocadas y teclado abierto
                    scrollState.animateScrollTo(scrollState.maxValue)
                }
            }
            
            // Runs only after the listener has marked the keyboard open while the chip field has
            // focus. It waits 200 ms and then scrolls 600 px toward the top. The scroll state
            // clamps this at 0, so with maxValue 1500 and the earlier scroll finished, the
            // position ends at 900.
            LaunchedEffect(isKeyboardOpen, isChipFocused) {
                if (isKeyboardOpen && isChipFocused) {
                    // Calculación y scroll preciso para chip
                    kotlinx.coroutines.delay(200) // Esperar a que el layout se estabilice
                    
                    // Usar scrollBy con valores calculados para el chip
                    val chipScrollOffset = -600 // Ajustable: menos negativo = menos scroll
                    scrollState.animateScrollBy(
                        value = chipScrollOffset.toFloat(),
                        animationSpec = tween(
                            durationMillis = 300,
                            easing = FastOutSlowInEasing
                        )
                    )
                }
            }

            // Contenido con animación basado en teclado y observaciones
            AnimatedVisibility(
                visible = shouldShowAdditionalContent,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically()
            ) {
                // Receives the state holders and not plain values, so it reads fresh state and can
                // report its own focus. The returned value is then called with the
                // AnimatedVisibility scope.
                ObservacionesSectionContent(
                    state = viewStateHolder,
                    viewModel = ventaViewModel,
                    coroutineScope = coroutineScope,
                    isObservacionesFocused = isObservacionesFocusedState,
                    scrollState = scrollState
                )(this)
            }
            
            // Mostrar error si existe
            if (viewState.error.isNotEmpty()) {
                // Shown whenever the view model's error text is non-empty, between the
                // observations section and the action buttons.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = "Error",
                            tint = MaterialTheme.colorScheme.onErrorContainer
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = viewState.error,
                            color = MaterialTheme.colorScheme.onErrorContainer
                        )
                    }
                }
            }
            
            // Botones de acción
            BotonesAccion(
                isLoading = viewState.isLoading,
                isFormValid = viewState.puedeGuardar,
                vehiculoExterno = viewState.vehiculoExterno,
                onConfirmarVenta = RegistrarVentaAction(ventaViewModel, tallerId)
            )
            
            // Adds space after the action buttons so they do not sit flush against the bottom of
            // the scrolled content.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
    
    // Alerta de confirmación
    viewState.tipoAlerta?.let { tipo ->
        if (viewState.mostrarAlerta) {
            // Appears only when tipoAlerta is set and mostrarAlerta is true, so visible is always
            // true here. Confirm, cancel and dismiss each call their own view model method.
            AlertaRegistroVenta(
                visible = viewState.mostrarAlerta,
                tipo = tipo,
                mensajePersonalizado = viewState.mensajeAlerta,
                onConfirmar = { ventaViewModel.confirmarAlerta() },
                onCancelar = { ventaViewModel.cancelarAlerta() },
                onDismiss = { ventaViewModel.cerrarAlerta() }
            )
        }
    }
}
