/*
 * Builds a query-menu screen in Jetpack Compose and a terminal-styled animated loading indicator.
 * The screen passes its fuenteDatos argument to MenuConsultasViewModel and reads the search state
 * and result fields from that view model on each recomposition. It hands those values, together
 * with a fixed list of search options, to MenuConsultasContent inside a Scaffold. Side effects
 * keyed on the search state turn NFC foreground dispatch on and off and collapse a local expansion
 * flag that the content also receives. HackingLoadingComponent keeps all its own state and drives
 * its rotating text, pulse, blinking parts and text progress bar from its own coroutines and
 * infinite transitions.
 */
package com.cysarix.socanextapp.ui.consultas

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.outlined.Propane
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.cysarix.socanextapp.NfcManager
import com.cysarix.socanextapp.ui.components.DevelopmentDialog
import com.cysarix.socanextapp.ui.consultas.models.SearchOption
import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModel
import com.cysarix.socanextapp.ui.consultas.viewmodel.MenuConsultasViewModelFactory
import kotlinx.coroutines.delay

/**
 * Screen entry point. fuenteDatos is shown in the title, forwarded to the view model through an
 * effect, and passed again to the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuConsultasActivity(navController: NavHostController, fuenteDatos: String) {
    // The context is cast to Activity with a safe cast. When the screen sits in a non-Activity
    // context, activity is null and every NFC enable and disable call below is skipped.
    val context = LocalContext.current
    // Obtenemos la Activity actual si el contexto lo es
    val activity = context as? Activity
    
    // Inicialización del ViewModel usando la Factory
    val application = context.applicationContext as Application
    // A new factory object is built on every recomposition. viewModel() still returns the instance
    // already stored for the current ViewModelStoreOwner and uses the factory only when none
    // exists yet, so the same view model and its state survive recompositions.
    val factory = MenuConsultasViewModelFactory(application)
    val menuViewModel: MenuConsultasViewModel = viewModel(factory = factory)
    
    // Establecer la fuente de datos en el ViewModel
    LaunchedEffect(fuenteDatos) {
        // Runs on first composition and again only when fuenteDatos changes, not on every
        // recomposition.
        menuViewModel.setDataSource(fuenteDatos)
    }
    
    // Obtener los estados del ViewModel
    val searchState = menuViewModel.searchState
    // These values are read fresh on each recomposition and passed down to the content unchanged;
    // the screen does not transform them.
    val vehiculoResult = menuViewModel.vehiculoResult
    val cilindroResult = menuViewModel.cilindroResult
    val chipResult = menuViewModel.chipResult
    // A null chip history becomes an empty value here, so the content never receives null for it.
    val chipHistory = menuViewModel.chipHistory.orEmpty()
    val simcomResult = menuViewModel.simcomResult
    
    // remember keeps one NfcManager reference across recompositions, so the enable and disable
    // calls below all act on the same object.
    val nfcManager = remember { NfcManager.getInstance(context) }
    
    // Efecto para manejar el ciclo de vida de la lectura NFC
    DisposableEffect(searchState.isReadingNfc) {
        // Keyed on isReadingNfc. When the key flips, Compose first runs the previous onDispose and
        // then runs this body again. Going from false to true disables dispatch, then enables it.
        // Going from true to false disables it twice, which leaves it disabled either way.
        Log.d("MenuConsultasActivity", "⭐⭐ DisposableEffect activado, isReadingNfc=${searchState.isReadingNfc}")
        
        // Habilitar el dispatching si isReadingNfc es true
        if (searchState.isReadingNfc && activity != null) {
            Log.d("MenuConsultasActivity", "⭐⭐ Habilitando foreground dispatch para NFC")
            // Foreground dispatch is handed the Activity itself, which is why this branch also
            // requires activity to be non-null.
            nfcManager.enableForegroundDispatch(activity)
        } else if (!searchState.isReadingNfc && activity != null) {
            Log.d("MenuConsultasActivity", "⭐⭐ Deshabilitando foreground dispatch porque isReadingNfc=${searchState.isReadingNfc}")
            // Reached even when nothing was enabled before, for example on first composition with
            // isReadingNfc false.
            nfcManager.disableReading()
        }
        
        // This also runs when the screen leaves composition, so reading stops on navigation away
        // even if isReadingNfc is still true.
        onDispose {
            // Deshabilitar la lectura NFC al salir del efecto
            if (activity != null) {
                nfcManager.disableReading()
            }
        }
    }
    
    // Estado para controlar la expansión del panel de búsqueda
    val isSearchSectionExpanded = remember { mutableStateOf(true) }
    
    // Efecto para colapsar el panel local cuando el ViewModel colapsa el panel de búsqueda
    LaunchedEffect(searchState.isSearchPanelExpanded, searchState.isReadingNfc) {
        // Keyed on both the panel flag and isReadingNfc, so a change in either one re-runs the
        // check. Only the panel flag decides the outcome.
        Log.d("MenuConsultasActivity", "DEBUG - Estado actual: isSearchPanelExpanded=${searchState.isSearchPanelExpanded}, " +
              "isReadingNfc=${searchState.isReadingNfc}, lastSearchText=${searchState.searchText}, " +
              "currentLocal=${isSearchSectionExpanded.value}")
        
        // Si el panel externo se colapsó, siempre colapsamos el local
        if (!searchState.isSearchPanelExpanded) {
            // The effects here only ever collapse the flag. It starts as true, and only code
            // holding the MutableState can set it back to true, such as MenuConsultasContent,
            // which receives it.
            isSearchSectionExpanded.value = false
            Log.d("MenuConsultasActivity", "Panel de búsqueda colapsado automáticamente")
        }
    }
    
    // Efecto para colapsar el panel cuando termina una búsqueda NFC con texto
    LaunchedEffect(searchState.selectedSearchType, searchState.searchText) {
        // isSearching is read here but is not a key, so this check runs only when the type or the
        // text changes. All three conditions must hold, e.g. type "NFC", text "04A1" and
        // isSearching false.
        if (searchState.selectedSearchType == "NFC" && 
            searchState.searchText.isNotBlank() && 
            !searchState.isSearching) {
            
            Log.d("MenuConsultasActivity", "Detectada búsqueda NFC completada con texto '${searchState.searchText}' - colapsando panel")
            isSearchSectionExpanded.value = false
        }
    }

    // Estados para animaciones
    val isAnimatedVisible = remember { mutableStateOf(true) }
    
    // Configuración de animaciones
    val slideInAnimation = slideInVertically(
        animationSpec = tween(
            durationMillis = 800,
            easing = EaseOutCubic
        ),
        initialOffsetY = { -it / 2 }
    )
    
    // The slide lasts 800 ms and starts at minus half the content height, so content 600 px tall
    // begins 300 px above its place. The fade waits 200 ms and runs for 600 ms, so both animations
    // end together at 800 ms.
    val fadeInAnimation = fadeIn(
        animationSpec = tween(
            durationMillis = 600,
            delayMillis = 200
        )
    )
    
    // Opciones de búsqueda disponibles
    val searchOptions = listOf(
        SearchOption("Vehiculo", Icons.Filled.DirectionsCar, "Consultar información de vehículos"),
        SearchOption("Cilindro", Icons.Outlined.Propane, "Consultar datos de cilindros"),
        SearchOption("Regulador", Icons.Outlined.Settings, "Consultar información de reguladores"),
        SearchOption("IDROM", Icons.Filled.Memory, "Consultar ID ROM de dispositivos"), // 🚧 EN DESARROLLO
        SearchOption("NFC", Icons.Filled.Nfc, "Consultar etiquetas NFC") // 🚧 EN DESARROLLO
    )

    // The Scaffold computes paddingValues from the top bar, and the content receives them so it is
    // not drawn under the bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { MenuConsultasTitle(fuenteDatos) },
                navigationIcon = { MenuConsultasNavigation(navController) },
                actions = { MenuConsultasActions(navController) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
                )
            )
        }
    ) { paddingValues ->
        AnimatedVisibility(
            visible = isAnimatedVisible.value,
            enter = slideInAnimation + fadeInAnimation
        ) {
            // isSearchSectionExpanded is passed as the MutableState itself, not its value, so the
            // content reads and writes the same flag the effects above collapse. The development
            // dialog that follows is shown whenever searchState.showDevelopmentDialog is true, and
            // its dismissal goes through HideDevelopmentDialogAction with the same view model.
            MenuConsultasContent(
                paddingValues = paddingValues,
                searchState = searchState,
                vehiculoResult = vehiculoResult,
                cilindroResult = cilindroResult,
                simcomResult = simcomResult,
                viewModel = menuViewModel,
                searchOptions = searchOptions,
                fuenteDatos = fuenteDatos,
                isSearchSectionExpanded = isSearchSectionExpanded,
                chipResult = chipResult,
                chipHistory = chipHistory
            )
        }
        
        // Diálogo de funcionalidad en desarrollo
        DevelopmentDialog(
            isVisible = searchState.showDevelopmentDialog,
            onDismiss = HideDevelopmentDialogAction(menuViewModel),
            title = "🚧 Búsqueda en Desarrollo",
            message = "La búsqueda por NFC e ID ROM está actualmente en desarrollo.\n\nEstamos esperando acceso a los endpoints correspondientes para implementar esta funcionalidad. ¡Mantente atento a las actualizaciones! 🚀"
        )
    }
}

/**
 * Takes no parameters and holds all of its state internally, so each time it enters composition it
 * starts again from the first message and an empty bar.
 */
@Composable
fun HackingLoadingComponent() {
    // Lista de mensajes rotativos
    val hackingMessages = listOf(
        "🔐 Conectando a la base de datos...",
        "💻 Decodificando datos encriptados...",
        "🚀 Inyectando script de consulta...",
        "🔍 Escaneando registros del sistema...",
        "⚡ Bypasseando firewall de seguridad...",
        "🌐 Estableciendo túnel VPN...",
        "🔑 Descifrando tokens de acceso...",
        "📡 Interceptando señales del servidor...",
        "🛡️ Validando certificados SSL...",
        "💾 Accediendo a archivos del sistema...",
        "🔧 Ejecutando algoritmos de búsqueda...",
        "📊 Procesando metadatos...",
        "🎯 Localizando registros objetivo...",
        "⚙️ Optimizando consultas SQL...",
        "🔒 Autenticando credenciales..."
    )
    
    // Estado para el mensaje actual
    var currentMessageIndex by remember { mutableIntStateOf(0) }
    
    // Efecto para rotar los mensajes
    LaunchedEffect(Unit) {
        // The coroutine lives only while the component is composed and is cancelled at a delay
        // when it leaves, which is what ends the endless loop. With 15 messages and a 1500 ms
        // step, message k shows at about k × 1500 ms, and the list wraps back to the first message
        // after 22.5 s.
        delay(1500) // Delay inicial antes de empezar la rotación
        while (true) {
            // The modulo keeps the index within 0..14, so the list lookup passed to
            // AnimatedContent stays in range.
            currentMessageIndex = (currentMessageIndex + 1) % hackingMessages.size
            delay(1500) // Tiempo entre mensajes
        }
    }
    
    // The Box centres the whole column across the full available width.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Indicador de progreso estilo terminal
            Box(
                contentAlignment = Alignment.Center
            ) {
                // Efecto de pulso de fondo
                val infiniteTransition = rememberInfiniteTransition(label = "pulse")
                // The scale moves from 1 to 1.2 and back, taking 1000 ms each way, so the 80 dp
                // circle behind the spinner swells to about 96 dp.
                val pulseScale by infiniteTransition.animateFloat(
                    initialValue = 1f,
                    targetValue = 1.2f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1000),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "pulse_scale"
                )
                
                // scale comes before background in the modifier chain, so the drawn circle itself
                // grows. The 0.1 alpha keeps the halo faint. Color(0xFF00FF00) is opaque pure
                // green in ARGB, and the same colour is used throughout the component.
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .scale(pulseScale)
                        .background(
                            color = Color(0xFF00FF00).copy(alpha = 0.1f),
                            shape = CircleShape
                        )
                )
                
                // Declared after the halo inside the same centred Box, so the spinner is drawn on
                // top of it.
                CircularProgressIndicator(
                    modifier = Modifier.size(50.dp),
                    color = Color(0xFF00FF00),
                    strokeWidth = 4.dp
                )
            }
            
            // Card estilo terminal
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.Black
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp
                )
            ) {
                // Inner padding keeps the terminal text 16 dp away from the edges of the black
                // card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    // Header del terminal
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Punto indicador del terminal
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(Color(0xFF00FF00), CircleShape)
                        )
                        Text(
                            text = "root@sicom:~$",
                            color = Color(0xFF00FF00),
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                        
                        // weight(1f) takes up the remaining width and pushes the terminal icon to
                        // the right edge of the header row.
                        Spacer(modifier = Modifier.weight(1f))
                        
                        // Icono de terminal con animación
                        val infiniteTransition = rememberInfiniteTransition(label = "blink")
                        // Each animated element has its own infinite transition with its own
                        // label. This one moves alpha between 0.3 and 1 at 800 ms per direction,
                        // so the icon dims but never disappears.
                        val blinkAlpha by infiniteTransition.animateFloat(
                            initialValue = 0.3f,
                            targetValue = 1f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(800),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "blink_alpha"
                        )
                        
                        // A null contentDescription marks the icon as decorative for accessibility
                        // services.
                        Icon(
                            imageVector = Icons.Default.Terminal,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF00FF00).copy(alpha = blinkAlpha)
                        )
                    }
                    
                    // Spacing around the one-dp separator keeps the header apart from the message
                    // line.
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Separador
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0xFF00FF00).copy(alpha = 0.3f))
                    )
                    
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    // Mensaje con AnimatedContent para smooth transitions
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The prompt character stays fixed while only the message beside it
                        // changes. AnimatedContent below is keyed on the message string, and the
                        // 15 strings are all distinct, so every index step triggers a 300 ms
                        // cross-fade.
                        Text(
                            text = ">",
                            color = Color(0xFF00FF00),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                        
                        // Animación del mensaje que rota
                        AnimatedContent(
                            targetState = hackingMessages[currentMessageIndex],
                            transitionSpec = {
                                fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300))
                            },
                            label = "message_animation"
                        ) { message ->
                            Text(
                                text = message,
                                modifier = Modifier.weight(1f),
                                color = Color.White,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = FontFamily.Monospace,
                                    fontSize = 14.sp
                                ),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        
                        // Cursor parpadeante
                        val infiniteTransition = rememberInfiniteTransition(label = "cursor")
                        // The cursor alpha goes all the way from 0 to 1 and back at 600 ms per
                        // direction. Unlike the icon, the block cursor fully vanishes at the low
                        // point of each blink.
                        val cursorAlpha by infiniteTransition.animateFloat(
                            initialValue = 0f,
                            targetValue = 1f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(600),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "cursor_alpha"
                        )
                        
                        // A full block character serves as the cursor, tinted with the animated
                        // alpha.
                        Text(
                            text = "█",
                            color = Color(0xFF00FF00).copy(alpha = cursorAlpha),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Barra de progreso tipo texto
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "[",
                            color = Color(0xFF00FF00),
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = FontFamily.Monospace
                            )
                        )
                        
                        // Barra animada
                        val barCount = remember { mutableIntStateOf(0) }
                        // A separate coroutine advances the bar every 200 ms. barCount runs from 0
                        // to 19, so one full sweep takes 20 × 200 = 4000 ms before it resets to 0.
                        LaunchedEffect(Unit) {
                            while (true) {
                                delay(200)
                                // intValue is written through the MutableIntState, so each write
                                // recomposes the bar text.
                                barCount.intValue = (barCount.intValue + 1) % 20
                            }
                        }
                        
                        // The arrow head is always shown. At 0 the text is just ">", and at 19 it
                        // is nineteen "=" followed by ">". weight(1f) lets the bar fill the space
                        // between the brackets, so "]" stays at the right edge.
                        Text(
                            text = "=".repeat(barCount.intValue) + ">",
                            modifier = Modifier.weight(1f),
                            color = Color(0xFF00FF00),
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = FontFamily.Monospace
                            )
                        )
                        
                        // The closing bracket completes the text bar and matches the opening
                        // bracket's style.
                        Text(
                            text = "]",
                            color = Color(0xFF00FF00),
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }
                }
            }
        }
    }
}
