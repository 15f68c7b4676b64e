/*
 * Builds the horizontal slide-plus-fade animations used when navigating between screens, and
 * exposes them as lambdas shaped for a navigation host. Forward navigation moves content right to
 * left, and going back mirrors that direction. Four private lambdas wrap the four builders. Every
 * per-screen value below is one of those same four, so editing a builder changes the animation of
 * every screen that uses it.
 */
package com.cysarix.socanextapp.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

// Animation constants
private const val ANIMATION_DURATION = 300

/**
 * Animated transitions used on navigation between screens
 */
fun enterTransition(): EnterTransition {
    // The new screen starts a full width to the right and slides to zero while fading in; with a
    // 1080 px wide container it moves from x = 1080 to 0 over 300 ms.
    return slideInHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        initialOffsetX = { it }
    ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * The outgoing screen moves a full width to the left, from 0 to -1080 on a 1080 px container, so
 * it leaves on the side opposite to where enterTransition brings content in.
 */
fun exitTransition(): ExitTransition {
    return slideOutHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        targetOffsetX = { -it }
    ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * On back navigation the revealed screen returns from the left, matching where exitTransition sent
 * it.
 */
fun popEnterTransition(): EnterTransition {
    return slideInHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        initialOffsetX = { -it }
    ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * The popped screen leaves to the right, reversing enterTransition. Its slide and fade share the
 * same 300 ms tween, so both end together.
 */
fun popExitTransition(): ExitTransition {
    return slideOutHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        targetOffsetX = { it }
    ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * These aliases match the receiver-lambda shape a navigation host takes for its transition
 * parameters, so the values below can be passed there directly.
 */
internal typealias NavEnter = AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?
internal typealias NavExit = AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?

private val enter: NavEnter = { enterTransition() }
/**
 * Each lambda ignores its scope and builds a fresh transition on every call, so the animation is
 * the same whichever entries are involved.
 */
private val exit: NavExit = { exitTransition() }
private val popEnter: NavEnter = { popEnterTransition() }
private val popExit: NavExit = { popExitTransition() }

// Las transiciones que AppNavigationGraph nombra por pantalla: todas usan las cuatro de arriba
internal val classicEnter = enter; internal val classicExit = exit; internal val classicPopEnter = popEnter; internal val classicPopExit = popExit
/**
 * Every value on these lines is only another reference to the shared lambdas. To give one screen
 * its own animation, assign that name a new lambda instead of editing the builders.
 */
internal val modernEnter = enter; internal val modernExit = exit; internal val modernPopEnter = popEnter; internal val modernPopExit = popExit
internal val loginEnter = enter; internal val loginExit = exit; internal val loginPopEnter = popEnter; internal val loginPopExit = popExit
internal val profileEnter = enter; internal val profileExit = exit; internal val profilePopEnter = popEnter; internal val profilePopExit = popExit
internal val seleccionarFuenteDatosEnter = enter; internal val seleccionarFuenteDatosExit = exit; internal val seleccionarFuenteDatosPopEnter = popEnter; internal val seleccionarFuenteDatosPopExit = popExit
internal val menuConsultasEnter = enter; internal val menuConsultasExit = exit; internal val menuConsultasPopEnter = popEnter; internal val menuConsultasPopExit = popExit
internal val menuCertificacionEnter = enter; internal val menuCertificacionExit = exit; internal val menuCertificacionPopEnter = popEnter; internal val menuCertificacionPopExit = popExit
internal val asignarChipEnter = enter; internal val asignarChipExit = exit; internal val asignarChipPopEnter = popEnter; internal val asignarChipPopExit = popExit
internal val ventaChipsEnter = enter; internal val ventaChipsExit = exit; internal val ventaChipsPopEnter = popEnter; internal val ventaChipsPopExit = popExit
internal val seleccionarTallerEnter = enter; internal val seleccionarTallerExit = exit; internal val seleccionarTallerPopEnter = popEnter; internal val seleccionarTallerPopExit = popExit
internal val tallerCoordenadasEnter = enter; internal val tallerCoordenadasExit = exit; internal val tallerCoordenadasPopEnter = popEnter; internal val tallerCoordenadasPopExit = popExit
internal val editarVehiculoEnter = enter; internal val editarVehiculoExit = exit; internal val editarVehiculoPopEnter = popEnter; internal val editarVehiculoPopExit = popExit
internal val registrarVehiculoEnter = enter; internal val registrarVehiculoExit = exit; internal val registrarVehiculoPopEnter = popEnter; internal val registrarVehiculoPopExit = popExit
internal val vehiculosEquipoEnter = enter; internal val vehiculosEquipoExit = exit; internal val vehiculosEquipoPopEnter = popEnter; internal val vehiculosEquipoPopExit = popExit
internal val updateEnter = enter; internal val updateExit = exit; internal val updatePopEnter = popEnter; internal val updatePopExit = popExit
/**
 * The update and updateScreen names hold the very same four lambdas, so screens wired to either of
 * them animate identically.
 */
internal val updateScreenEnter = enter; internal val updateScreenExit = exit; internal val updateScreenPopEnter = popEnter; internal val updateScreenPopExit = popExit
