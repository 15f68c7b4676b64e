/*
 * Renders a card that drives USB iButton reading and shows its results, backed by a view model
 * obtained from IButtonViewModelFactory. IButtonReader collects the view model's state flows and
 * runs one-time setup. It turns one-shot UI events into toasts, clipboard writes and the
 * onDeviceSelected callback, and it can start a read by itself once the connection text equals
 * "Conectado". It hands plain values and callbacks to private composables for the header,
 * controls, detected devices, latest error and found iButtons. Those composables hold no state of
 * their own and only call back into the view model. Clipboard writes from events and from the
 * results list both go through the copyToClipboard helper at the end.
 */
package com.cysarix.socanextapp.ibutton.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysarix.socanextapp.ibutton.domain.models.IButtonDevice
import com.cysarix.socanextapp.ibutton.domain.models.IButtonResult
import com.cysarix.socanextapp.ibutton.domain.models.isError
import com.cysarix.socanextapp.ibutton.domain.models.isLoading
import com.cysarix.socanextapp.ibutton.domain.models.isSuccess
import com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonViewModelFactory

/**
 * Composable principal para lectura de dispositivos iButton USB.
 * 
 * Proporciona una interfaz completa para:
 * - Conexión USB automática
 * - Lectura de iButtons
 * - Visualización de resultados
 * - Manejo de errores
 * - Estados de carga
 * 
 * @param modifier Modificador para personalizar el layout
 * @param onDeviceSelected Callback cuando se selecciona un dispositivo
 * @param showDeviceList Si mostrar la lista de dispositivos encontrados
 * @param autoStartReading Si iniciar lectura automáticamente cuando el dispositivo está conectado
 */
@Composable
fun IButtonReader(
    modifier: Modifier = Modifier,
    onDeviceSelected: ((IButtonDevice) -> Unit)? = null,
    showDeviceList: Boolean = true,
    autoStartReading: Boolean = false
) {
    // The context is used for the view model lookup, for toasts and for clipboard access in the
    // event collector below.
    val context = LocalContext.current
    // Fetched again on every recomposition; every flow collected below and every button callback
    // in the card go to the instance returned here.
    val viewModel = IButtonViewModelFactory.getInstance(context)
    
    // Estados observables del ViewModel
    val uiState by viewModel.uiState.collectAsState()
    // A plain string that is compared by exact equality with "Conectado" in several places, so any
    // other text, including a different case or extra spaces, counts as disconnected and disables
    // the read button.
    val connectionState by viewModel.connectionStateFormatted.collectAsState()
    // Null means no error. A non-null value both shows ErrorDisplay and turns on the retry and
    // clear row in the controls.
    val lastError by viewModel.lastError.collectAsState()
    val isReading by viewModel.isReading.collectAsState()
    // This list is kept apart from uiState.iButtons. Each list drives its own section of the card,
    // so the same device can appear in both.
    val detectedIButtonDevices by viewModel.detectedIButtonDevices.collectAsState()
    
    // Debug para verificar los estados en tiempo real
    LaunchedEffect(connectionState, isReading) {
        // Relaunched whenever connectionState or isReading changes, so each new pair is logged
        // once. The second line logs the same condition that enables the read button.
        Log.d("com.cysarix.socanextapp-iButton", "IButtonReader - Estado conexión: '$connectionState', isReading: $isReading")
        Log.d("com.cysarix.socanextapp-iButton", "IButtonReader - Botón habilitado: ${connectionState == "Conectado" && !isReading}")
    }
    
    // Inicializar repositorio USB automáticamente
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time IButtonReader enters composition, not on
        // recomposition. initializeRepository must finish before refreshConnection so that the
        // refreshed state reflects the initialized repository.
        try {
            Log.d("com.cysarix.socanextapp-iButton", "Inicializando repositorio IButton para detección USB")
            viewModel.initializeRepository()
            // Forzar actualización del estado de conexión después de la inicialización
            viewModel.refreshConnection()
        } catch (e: Exception) {
            // If initializeRepository throws, refreshConnection is skipped and only the message is
            // logged. The UI then keeps whatever connection text the view model already holds.
            Log.e("com.cysarix.socanextapp-iButton", "Error al inicializar repositorio IButton: ${e.message}")
        }
    }
    
    // Manejar eventos UI
    LaunchedEffect(Unit) {
        // collect suspends for as long as the composable stays in composition, so each event is
        // handled once, in arrival order, by this single collector.
        viewModel.uiEvents.collect { event ->
            when (event) {
                is com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonUiEvent.ReadError -> {
                    // Read errors use a long toast and plain messages use a short one. Permission
                    // denial below uses a fixed long message instead of text from the event.
                    Toast.makeText(context, event.message, Toast.LENGTH_LONG).show()
                }
                is com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonUiEvent.ShowMessage -> {
                    Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                }
                is com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonUiEvent.CopyToClipboard -> copyToClipboard(context, event.text)
                is com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonUiEvent.DeviceSelected -> {
                    // When the caller passes no callback, a DeviceSelected event is consumed here
                    // and nothing else happens.
                    onDeviceSelected?.invoke(event.device)
                }
                is com.cysarix.socanextapp.ibutton.ui.viewmodels.IButtonUiEvent.PermissionDenied -> {
                    // Event types not listed in this when fall through to the empty else and are
                    // dropped.
                    Toast.makeText(context, "Permisos USB requeridos para acceder al dispositivo", Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }
    }
    
    // Auto-iniciar lectura si está habilitado
    LaunchedEffect(autoStartReading, connectionState) {
        // This effect restarts when autoStartReading or connectionState changes. It checks
        // isReading as it stands at that moment, so a connection that turns "Conectado"
        // afterwards starts a read from here.
        if (autoStartReading && connectionState == "Conectado" && !isReading) {
            // Because isReading is not a key, a read that is already running when the state turns
            // "Conectado" means no read is started here afterwards. A new one starts only on the
            // next change of autoStartReading or connectionState. Example: autoStartReading is
            // true, the state goes from another text to "Conectado" and isReading is false, so
            // exactly one readIButtons call is made.
            viewModel.readIButtons()
        }
    }
    
    // Verificar estado de conexión con debugging
    val isDeviceConnected = connectionState == "Conectado"
    
    // Debug adicional para verificar el estado de conexión
    LaunchedEffect(connectionState) {
        // These lines log the raw string with quotes around it, so hidden whitespace or a
        // different spelling shows up when isDeviceConnected is unexpectedly false.
        Log.d("com.cysarix.socanextapp-iButton", "🔗 IButtonReader - connectionState: '$connectionState'")
        Log.d("com.cysarix.socanextapp-iButton", "🔗 IButtonReader - isDeviceConnected calculado: $isDeviceConnected")
        Log.d("com.cysarix.socanextapp-iButton", "🔗 IButtonReader - Comparación exacta: '$connectionState' == 'Conectado' = ${connectionState == "Conectado"}")
    }
    
    // Asumir permisos USB concedidos
    val hasPermissions = true
    
    // The sections are stacked in this order: header, controls, detected devices, latest error,
    // found iButtons. The last three are left out entirely when their list is empty or the error
    // is null.
    Card(
        modifier = modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // spacedBy(12.dp) only puts space between children that are actually emitted, so hidden
        // sections leave no gaps.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            IButtonReaderHeader(
                isReading = isReading,
                isDeviceConnected = isDeviceConnected,
                hasPermissions = hasPermissions
            )
            
            // Controles principales
            IButtonReaderControls(
                isReading = isReading,
                isDeviceConnected = isDeviceConnected,
                hasError = lastError != null,
                onReadClick = { viewModel.readIButtons() },
                onRefreshClick = { viewModel.refreshConnection() },
                onClearErrorClick = { viewModel.clearError() },
                onRetryClick = { viewModel.retry() }
            )
            
            // Lista de dispositivos detectados automáticamente
            if (detectedIButtonDevices.isNotEmpty()) {
                // This section is skipped when no devices are detected. When devices exist but
                // showDeviceList is false, IButtonDeviceList still renders nothing. Taps go to
                // selectDevice and copyRomIdToClipboard on the view model, not to the local
                // clipboard helper.
                IButtonDeviceList(
                    devices = detectedIButtonDevices,
                    showList = showDeviceList,
                    onDeviceClick = { device -> viewModel.selectDevice(device) },
                    onCopyClick = { device -> viewModel.copyRomIdToClipboard(device) }
                )
            }
            
            // Error más reciente
            lastError?.let { error ->
                ErrorDisplay(error = error)
            }
            
            // Mostrar los iButtons encontrados
            if (uiState.iButtons.isNotEmpty()) {
                // Shows the view model's uiState.iButtons. Its copy buttons write to the clipboard
                // directly, without going through the view model.
                IButtonResultsList(iButtons = uiState.iButtons)
            }
        }
    }
}

/**
 * Shows the title on the left and, on the right, a USB icon tinted primary when connected and
 * onSurfaceVariant otherwise, followed by a small spinner while reading.
 */
@Composable
private fun IButtonReaderHeader(
    isReading: Boolean,
    isDeviceConnected: Boolean,
    hasPermissions: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Lector iButton",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Indicador de estado USB
            Icon(
                Icons.Default.Usb,
                contentDescription = "Estado USB",
                tint = if (isDeviceConnected) 
                    MaterialTheme.colorScheme.primary 
                else 
                    MaterialTheme.colorScheme.onSurfaceVariant
            )
            
            // Indicador de carga
            if (isReading) {
                // The spinner exists only while isReading is true, so the right-hand row shrinks
                // to just the icon when idle.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

/**
 * Holds the read and refresh buttons and a retry and clear row that appears only for errors. It
 * decides enabled and visible states from the three flags and forwards taps unchanged.
 */
@Composable
private fun IButtonReaderControls(
    isReading: Boolean,
    isDeviceConnected: Boolean,
    hasError: Boolean,
    onReadClick: () -> Unit,
    onRefreshClick: () -> Unit,
    onClearErrorClick: () -> Unit,
    onRetryClick: () -> Unit
) {
    // Logs the same condition that the read button's enabled flag computes, each time either input
    // changes.
    LaunchedEffect(isDeviceConnected, isReading) {
        Log.d("com.cysarix.socanextapp-iButton", "🎛️ IButtonReaderControls - isDeviceConnected: $isDeviceConnected, isReading: $isReading")
        Log.d("com.cysarix.socanextapp-iButton", "🎛️ IButtonReaderControls - Botón enabled: ${isDeviceConnected && !isReading}")
    }
    
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Botón principal: Leer iButtons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Enabled only when connected and not reading. Example: connected with isReading true
            // gives disabled; disconnected with isReading false also gives disabled.
            Button(
                onClick = onReadClick,
                modifier = Modifier.weight(1f),
                enabled = isDeviceConnected && !isReading
            ) {
                Icon(
                    Icons.Default.Search,
                    contentDescription = "Buscar",
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(4.dp))
                Text("Leer iButtons")
            }
            
            // Botón de actualizar conexión
            IconButton(
                onClick = onRefreshClick,
                enabled = !isReading
            ) {
                Icon(
                    Icons.Default.Refresh,
                    contentDescription = "Actualizar conexión"
                )
            }
        }
        
        // Botones de manejo de errores
        if (hasError && !isReading) {
            // The row is hidden whenever a read is running, even if an error is pending, and it
            // reappears when reading stops and lastError is still non-null.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Retry calls viewModel.retry through onRetryClick, and the tertiary container
                // color sets it apart from the primary read button above.
                Button(
                    onClick = onRetryClick,
                    modifier = Modifier.weight(1f),
                    enabled = !isReading,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.tertiary
                    )
                ) {
                    Icon(
                        Icons.Default.Refresh,
                        contentDescription = "Reintentar",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Reintentar")
                }
                
                // The clear button has no enabled flag. Whenever the row is visible, tapping it
                // goes straight to viewModel.clearError, which is what removes the ErrorDisplay
                // card once lastError becomes null.
                TextButton(onClick = onClearErrorClick) {
                    Icon(
                        Icons.Default.Clear,
                        contentDescription = "Limpiar",
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text("Limpiar")
                }
            }
        }
    }
}

/**
 * Picks one of four layouts for an IButtonResult: a spinner with optional progress, the device
 * list or a count, an error card, or the empty message.
 */
@Composable
private fun IButtonResultDisplay(
    result: IButtonResult,
    showDeviceList: Boolean,
    onDeviceClick: (IButtonDevice) -> Unit,
    onCopyClick: (IButtonDevice) -> Unit
) {
    // Each branch casts right after its check, so isLoading, isSuccess and isError must be true
    // only for Loading, Success and Error. Any other result reaches else and is cast to Empty.
    when {
        result.isLoading() -> {
            val loadingResult = result as IButtonResult.Loading
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(Modifier.height(8.dp))
                Text(
                    text = loadingResult.message,
                    style = MaterialTheme.typography.bodyMedium
                )
                // A null progress shows only the spinner and the message. A non-null value adds a
                // determinate bar under the text.
                loadingResult.progress?.let { progress ->
                    LinearProgressIndicator(
                        progress = progress,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                    )
                }
            }
        }
        
        result.isSuccess() -> {
            val successResult = result as IButtonResult.Success
            // Example: showDeviceList false with three devices, or showDeviceList true with an
            // empty list, both fall to the count text in the else branch.
            if (showDeviceList && successResult.devices.isNotEmpty()) {
                IButtonDeviceList(
                    devices = successResult.devices,
                    showList = showDeviceList,
                    onDeviceClick = onDeviceClick,
                    onCopyClick = onCopyClick
                )
            } else {
                // The number shown comes from deviceCount on the result, not from counting the
                // devices list.
                Text(
                    text = "${successResult.deviceCount} iButton(s) encontrado(s)",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        
        result.isError() -> {
            val errorResult = result as IButtonResult.Error
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.Error,
                        contentDescription = "Error",
                        tint = MaterialTheme.colorScheme.error
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = errorResult.message,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
        
        else -> {
            // Reached for every result that is not loading, success or error. The message is shown
            // in the muted onSurfaceVariant color.
            val emptyResult = result as IButtonResult.Empty
            Text(
                text = emptyResult.message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Renders the whole list only when showList is true; otherwise it emits nothing at all, not even
 * the header.
 */
@Composable
private fun IButtonDeviceList(
    devices: List<IButtonDevice>,
    showList: Boolean,
    onDeviceClick: (IButtonDevice) -> Unit,
    onCopyClick: (IButtonDevice) -> Unit
) {
    // Both callers already pass their own flag here, so showList is the single place where the
    // list is hidden.
    if (showList) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Dispositivos detectados: ${devices.size}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                
                // Every device is composed at once inside the Column rather than lazily, and each
                // card uses the full row for onDeviceClick.
                devices.forEach { device ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clickable { onDeviceClick(device) },
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The ROM ID uses a 18sp monospace font so its characters line up
                                // across cards.
                                Text(
                                    text = device.formattedRomId,
                                    style = MaterialTheme.typography.bodyLarge.copy(
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace,
                                        fontSize = 18.sp
                                    )
                                )
                                Text(
                                    text = device.deviceType,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                            
                            // The copy button handles its own tap, so tapping it calls onCopyClick
                            // without also firing the card's onDeviceClick.
                            IconButton(
                                onClick = { onCopyClick(device) }
                            ) {
                                Icon(
                                    Icons.Default.ContentCopy,
                                    contentDescription = "Copiar"
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a single error string in a full-width error container card with a warning icon before it.
 */
@Composable
private fun ErrorDisplay(error: String) {
    // Shown under the device list whenever lastError is non-null. It has no dismiss control of its
    // own; the clear button in the controls removes it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Warning,
                contentDescription = "Error",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = error,
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Lists the iButtons from uiState with a header count, and for each one its ROM ID, its family
 * code and a copy button.
 */
@Composable
private fun IButtonResultsList(iButtons: List<IButtonDevice>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "iButtons encontrados: ${iButtons.size}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            
            // Each iButton gets its own surface card, and all of them are composed eagerly inside
            // the Column.
            iButtons.forEach { iButton ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) {
                    // The context is read inside the card content so that the click lambda below
                    // can hand it to copyToClipboard.
                    val context = LocalContext.current
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = iButton.formattedRomId,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            )
                            Text(
                                text = "Familia: ${iButton.getFormattedFamilyCode()}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        
                        // Copies formattedRomId straight to the system clipboard with no toast and
                        // no view model call, unlike the copy button in IButtonDeviceList.
                        IconButton(
                            onClick = { copyToClipboard(context = context, text = iButton.formattedRomId) }
                        ) {
                            Icon(
                                Icons.Default.ContentCopy,
                                contentDescription = "Copiar ROM ID"
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one device as a card with its ROM ID, its device type and a copy button, using the same
 * layout as the rows in IButtonDeviceList.
 */
@Composable
private fun IButtonDeviceCard(
    device: IButtonDevice,
    onClick: () -> Unit,
    onCopyClick: () -> Unit
) {
    // With enabled set to false the card ignores taps, so onClick is never invoked from here. The
    // copy IconButton keeps its own default enabled state and still calls onCopyClick.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = false
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = device.formattedRomId,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        fontSize = 18.sp
                    )
                )
                Text(
                    text = device.deviceType,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            
            IconButton(
                onClick = onCopyClick
            ) {
                Icon(
                    Icons.Default.ContentCopy,
                    contentDescription = "Copiar"
                )
            }
        }
    }
}

/**
 * Función de utilidad para copiar texto al portapapeles.
 */
private fun copyToClipboard(context: Context, text: String) {
    // Looks up the system clipboard service each time it is called and casts it to
    // ClipboardManager.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Every clip gets the label "ROM ID", including text that arrives through CopyToClipboard
    // events.
    val clip = ClipData.newPlainText("ROM ID", text)
    // Replaces whatever the primary clip held before. No confirmation is shown here, so callers
    // that want feedback must show it themselves.
    clipboardManager.setPrimaryClip(clip)
}
