package com.cysarix.socanextapp.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween

// Animation constants
private const val ANIMATION_DURATION = 300

/**
 * Animated transitions used on navigation between screens
 */
fun enterTransition(): EnterTransition {
    // The full-width offset starts the new screen just past the right edge, and it fades in over
    // the same 300 ms.
    return slideInHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        initialOffsetX = { it }
    ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * The old screen moves left, the same way as the enter slide, so both screens travel together.
 */
fun exitTransition(): ExitTransition {
    return slideOutHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        targetOffsetX = { -it }
    ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
}

/**
 * Back navigation mirrors forward navigation: the returning screen comes from the left and the
 * leaving one exits right.
 */
fun popEnterTransition(): EnterTransition {
    return slideInHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        initialOffsetX = { -it }
    ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
}

fun popExitTransition(): ExitTransition {
    return slideOutHorizontally(
        animationSpec = tween(ANIMATION_DURATION),
        targetOffsetX = { it }
    ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
}
