package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

val MusicWaveformColorDefault = Color.White

@Composable
fun MusicWaveformView(
    samplePoints: List<Float>,
    waveColor: Color = MusicWaveformColorDefault,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        if (samplePoints.isEmpty()) return@Canvas
        drawWaveform(samplePoints, waveColor)
    }
}

private fun DrawScope.drawWaveform(samplePoints: List<Float>, waveColor: Color) {
    val width = size.width
    val height = size.height
    val centerY = height / 2f
    // With height 100: centerY is 50 and maxAmplitude 45, so a full sample reaches y 5 and y 95.
    val maxAmplitude = centerY * 0.9f  // Leave 10% margin

    if (samplePoints.isEmpty()) return

    // Calculate x-step between sample points
    val xStep = width / samplePoints.size.toFloat()
    // Samples sit at index * width / size, so the last is one step short of the right edge. With 4
    // samples on 200px, x is 0, 50, 100 and 150.
    val path = Path().apply {
        // Start from left at center
        moveTo(0f, centerY)

        // Trace the lower edge of the waveform (below the center line)
        samplePoints.forEachIndexed { index, amplitude ->
            val x = index * xStep
            // Values outside 0..1 are clamped, so the shape stays within the 90% band.
            val y = centerY + (amplitude.coerceIn(0f, 1f) * maxAmplitude)
            lineTo(x, y)
        }

        // Extend to right edge
        lineTo(width, centerY)

        // Trace the upper edge back using the same sample points (mirrored)
        for (i in samplePoints.indices.reversed()) {
            val x = i * xStep
            val y = centerY - (samplePoints[i].coerceIn(0f, 1f) * maxAmplitude)
            lineTo(x, y)
        }

        // Close the path back to start
        close()
    }

    // Fill the path with the wave color
    drawPath(
        path = path,
        color = waveColor
    )
}
