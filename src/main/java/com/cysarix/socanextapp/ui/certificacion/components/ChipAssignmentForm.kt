package com.cysarix.socanextapp.ui.certificacion.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cysarix.socanextapp.data.models.ChipType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Componente principal del formulario de asignación de chips
 * 
 * Mantiene visible el input del ID del chip durante la interacción
 * con el teclado.
 * 
 * @param state Estado actual de la asignación de chip
 * @param onPlacaChange Callback cuando cambia la placa
 * @param onValidarPlaca Callback para validar la placa
 * @param onChipTypeSelected Callback cuando se selecciona un tipo de chip
 * @param onChipIdChange Callback cuando cambia el ID del chip
 * @param onRefreshChipTypes Callback para refrescar los tipos de chip
 * @param onAssignChip Callback para asignar el chip
 * @param onReadIButton Callback para leer iButton
 * @param onReadNfc Callback para leer NFC
 * @param modifier Modificador opcional
 */
@Composable
fun ChipAssignmentForm(
    state: ChipAssignmentState,
    onPlacaChange: (String) -> Unit,
    onValidarPlaca: () -> Unit,
    onChipTypeSelected: (ChipType) -> Unit,
    onChipIdChange: (String) -> Unit,
    onRefreshChipTypes: () -> Unit,
    onAssignChip: () -> Unit,
    onReadIButton: () -> Unit = {},
    onReadNfc: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The dropdown state lives here rather than in ChipAssignmentState. It survives recomposition
    // but resets whenever this composable leaves the composition.
    var dropdownExpanded by remember { mutableStateOf(false) }
    var isChipIdFocused by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    
    // Detectar cambios en el teclado
    val isKeyboardVisible = WindowInsets.ime.getBottom(density) > 0
    
    // Efecto para manejar el scroll cuando el teclado aparece/desaparece
    // Solo scrolleamos cuando realmente cambia el estado del teclado o el foco
    LaunchedEffect(isKeyboardVisible, isChipIdFocused) {
        // Keyboard visibility is inferred from a non-zero bottom IME inset.
        if (isKeyboardVisible && isChipIdFocused) {
            // Esperar un poco antes de scrollear
            delay(300)
            // The 300 ms delay lets the imePadding inset settle first, so maxValue already counts
            // the viewport shrunk by the keyboard. If the keyboard hides or focus is lost during
            // the wait, the effect restarts with new keys and this pending scroll is cancelled.
            scrollState.animateScrollTo(scrollState.maxValue)
        }
    }
    
    // Modifier order matters. imePadding comes before verticalScroll so the scrollable viewport
    // ends above the keyboard, and padding sits outside the scrolled content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "Asignación de Chip",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // Campo de placa y validación
        PlateValidationField(
            placa = state.placa,
            placaValidada = state.placaValidada,
            isValidating = state.isValidatingPlaca,
            vehiculoInfo = state.vehiculoInfo,
            onPlacaChange = onPlacaChange,
            onValidatePlaca = onValidarPlaca
        )
        
        // Sección de selección de tipo de chip
        ChipTypeSelector(
            chipTypes = state.chipTypes,
            selectedChipType = state.selectedChipType,
            expanded = dropdownExpanded,
            isLoading = state.isLoading,
            onExpandedChange = { dropdownExpanded = it },
            onChipTypeSelected = onChipTypeSelected,
            onRefreshClick = onRefreshChipTypes
        )
        
        // Campo de entrada para el ID del chip (visible solo cuando hay un tipo seleccionado)
        state.selectedChipType?.let { chipType ->
            Spacer(modifier = Modifier.height(16.dp))
            
            // Inside spacedBy(16.dp), this Spacer adds to the normal gap. The selector-to-input
            // distance is 16 + 16 + 16 = 48 dp.
            ChipIdInput(
                chipId = state.chipId,
                selectedChipType = chipType,
                onChipIdChange = onChipIdChange,
                isReadingIButton = state.isReadingIButton,
                onReadIButton = onReadIButton,
                isNfcAvailable = state.isNfcAvailable,
                isNfcEnabled = state.isNfcEnabled,
                isReadingNfc = state.isReadingNfc,
                onReadNfc = onReadNfc,
                onFocusChange = { focused ->
                    isChipIdFocused = focused
                    if (focused) {
                        // Scrollear al final al recibir el foco
                        coroutineScope.launch {
                            // This scroll runs at once on focus, even before the keyboard appears.
                            // When the keyboard becomes visible, the LaunchedEffect above scrolls
                            // again after its delay, using the final maxValue.
                            scrollState.animateScrollTo(scrollState.maxValue)
                        }
                    }
                }
            )
        }
        
        // Botón de asignación (visible solo cuando todo está listo)
        val isAssignEnabled = state.placaValidada && state.selectedChipType != null
        // The button is composed only when the plate is validated and a chip type is chosen.
        // Otherwise it is absent rather than disabled, and isLoading covers the in-progress state.
        if (isAssignEnabled) {
            AssignChipButton(
                isLoading = state.isLoading,
                enabled = isAssignEnabled,
                onClick = onAssignChip
            )
        }
        
        // Mensaje de error si existe
        state.errorMessage?.let { errorMessage ->
            ErrorMessage(message = errorMessage)
        }
    }
}
