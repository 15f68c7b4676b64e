/*
 * Draws a centered loading block: a spinner over a faint circle that pulses in size, with a
 * caption under them.
 */
package com.cysarix.socanextapp.ui.consultas

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

/**
 * Loading indicator of the backend searches: a spinner over a pulsing circle.
 */
@Composable
fun AttractivePulseLoadingIndicator() {
    // The transition runs as long as this composable stays in composition, and leaving composition
    // stops the animation.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The scale goes from 1 to 1.2 in 1000 ms and then reverses, so one full pulse takes 2 s and
    // the 80 dp circle swells to 96 dp.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(animation = tween(1000), repeatMode = RepeatMode.Reverse),
        label = "pulse_scale"
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            // scale is a drawing transform applied after size, so the circle and its background
            // grow on screen while the layout keeps 80 dp and nothing around it moves.
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .scale(pulseScale)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), CircleShape)
            )
            // Declared after the circle, so the Box draws the 50 dp spinner on top of it.
            CircularProgressIndicator(modifier = Modifier.size(50.dp), strokeWidth = 4.dp)
        }
        Text(
            text = "Buscando...",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
