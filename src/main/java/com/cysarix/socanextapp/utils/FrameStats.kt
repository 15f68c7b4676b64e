/*
 * Immutable record of summarized frame times, dropped frames and average FPS.
 */
package com.cysarix.socanextapp.utils

data class FrameStats(
    val averageFrameTime: Double,
    val minFrameTime: Double,
    val maxFrameTime: Double,
    val droppedFrames: Int,
    val averageFps: Double
)
