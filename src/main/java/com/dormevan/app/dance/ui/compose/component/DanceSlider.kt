/*
 * Draws a horizontal slider on a Canvas and turns touches on it into values inside a given range,
 * reported through onValueChange. Touch handling and drawing share one geometry: the track runs
 * from one thumb radius in from the left edge, and its length is the width minus two radii. The
 * pointer loop reads width, range and callbacks through rememberUpdatedState holders, so it keeps
 * running when they change. A gesture reports a value on press, on each move and on release, then
 * calls onValueChangeFinished once.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.isOutOfBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * The caller owns the value: the slider only reports new values and draws whatever value it is
 * given next.
 */
@Composable
fun DanceSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    enabled: Boolean = true,
    bufferedFraction: Float = 0f,
    thumbColor: Color = Color.White,
    activeTrackColor: Color = Color(0xFF4A90D9),
    inactiveTrackColor: Color = Color(0x4DFFFFFF),
    bufferedTrackColor: Color = Color(0x80FFFFFF),
    modifier: Modifier = Modifier
) {
    // Holds 0 until the first layout. With width 0, pxToValue maps every touch to the range start.
    var widthPx by remember { mutableFloatStateOf(0f) }
    // The max() keeps the upper bound from falling below the lower one, so coerceIn gets a valid
    // range; with an inverted range the value is pinned to start.
    val coercedValue = value.coerceIn(valueRange.start, max(valueRange.start, valueRange.endInclusive))

    // pointerInput is keyed only on enabled, so its coroutine survives size, range and callback
    // changes; reading these holders gives it the latest width, range and callbacks without
    // restarting the gesture loop.
    val latestWidthPx by rememberUpdatedState(widthPx)
    val latestRange by rememberUpdatedState(valueRange)
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestOnValueChangeFinished by rememberUpdatedState(onValueChangeFinished)

    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 64.dp)
            .onSizeChanged { widthPx = it.width.toFloat() }
            .semantics {
                // Accessibility gets the clamped value, the same one the Canvas draws.
                progressBarRangeInfo = ProgressBarRangeInfo(coercedValue, valueRange)
                if (!enabled) disabled()
            }
            .pointerInput(enabled) {
                // Because the block is keyed on enabled, turning the slider off restarts it here
                // and ends any gesture handling.
                if (!enabled) return@pointerInput
                val thumbRadiusPx = 10.dp.toPx()

                // Maps a horizontal touch position to a value inside the current range
                fun pxToValue(xPx: Float): Float {
                    // Example: width 300px, radius 10px gives max(290, 10) - 10 = 280px. A width
                    // below twice the radius gives 0.
                    val totalWidth = max(latestWidthPx - thumbRadiusPx, thumbRadiusPx) - thumbRadiusPx
                    val rangeSpan = max(latestRange.endInclusive - latestRange.start, 0f)
                    // Example: x = 150 on a 280px track is (150 - 10) / 280 = 0.5, so range 0..10
                    // yields 5. Touches past either end clamp to 0 or 1.
                    val fraction = if (totalWidth <= 0f) 0f else ((xPx - thumbRadiusPx) / totalWidth).coerceIn(0f, 1f)
                    return latestRange.start + fraction * rangeSpan
                }

                awaitEachGesture {
                    // With requireUnconsumed = false, a press starts a drag even if another
                    // handler has already consumed it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    var finished = false

                    // The flag makes onValueChangeFinished fire at most once per gesture.
                    fun finishDrag() {
                        if (!finished) {
                            finished = true
                            latestOnValueChangeFinished?.invoke()
                        }
                    }

                    // A tap jumps straight to the touched position before any move arrives.
                    latestOnValueChange(pxToValue(down.position.x))
                    down.consume()
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only the first pointer is followed; an event with no changes ends the
                        // loop without calling finishDrag.
                        val change = event.changes.firstOrNull() ?: break
                        val newValue = pxToValue(change.position.x)
                        // Lifting the finger or leaving the bounds plus the touch padding both end
                        // the drag, after the last position is reported.
                        if (change.changedToUp() ||
                            change.changedToUpIgnoreConsumed() ||
                            change.isOutOfBounds(size, extendedTouchPadding)
                        ) {
                            latestOnValueChange(newValue)
                            finishDrag()
                            break
                        }
                        latestOnValueChange(newValue)
                        // Consuming each move tells other pointer handlers that this drag is
                        // taken.
                        change.consume()
                    }
                }
            }
            .focusable(enabled)
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val thumbRadius = 10.dp.toPx()
            val trackThickness = 6.dp.toPx()
            // Uses the same formula as pxToValue, so the drawn thumb sits where a touch at that
            // value would land.
            val totalWidth = max(size.width - thumbRadius, thumbRadius) - thumbRadius
            val centerY = size.height / 2f
            val rangeSpan = max(valueRange.endInclusive - valueRange.start, 0f)
            // Example: range 0..10 and value 2.5 give 0.25; on a 280px track activeEndPx = 10 +
            // 0.25 * 280 = 80.
            val fraction = if (rangeSpan <= 0f) 0f else ((coercedValue - valueRange.start) / rangeSpan).coerceIn(0f, 1f)
            val activeEndPx = thumbRadius + fraction * totalWidth

            // When disabled, every part is drawn at 0.4 alpha. When enabled, alpha is set to 1,
            // which replaces each color's own alpha.
            val dimAlpha = if (enabled) 1f else 0.4f

            // Inactive track
            drawRoundRect(
                color = inactiveTrackColor.copy(alpha = dimAlpha),
                topLeft = Offset(thumbRadius, centerY - trackThickness / 2f),
                size = Size(totalWidth, trackThickness),
                cornerRadius = CornerRadius(trackThickness / 2f, trackThickness / 2f)
            )

            // Buffered track
            if (bufferedFraction.coerceIn(0f, 1f) > 0f) {
                // The buffered bar starts at the left end of the track and is drawn before the
                // active bar, so the active bar covers the part they share.
                val bufferedEndPx = thumbRadius + bufferedFraction.coerceIn(0f, 1f) * totalWidth
                val bufferedWidth = max(bufferedEndPx - thumbRadius, 0f)
                drawRoundRect(
                    color = bufferedTrackColor.copy(alpha = dimAlpha),
                    topLeft = Offset(thumbRadius, centerY - trackThickness / 2f),
                    size = Size(bufferedWidth, trackThickness),
                    cornerRadius = CornerRadius(trackThickness / 2f, trackThickness / 2f)
                )
            }

            // Active track
            val activeWidth = max(activeEndPx - thumbRadius, 0f)
            // Draw order puts the active bar over the buffered one and leaves the thumb, drawn
            // last, on top.
            drawRoundRect(
                color = activeTrackColor.copy(alpha = dimAlpha),
                topLeft = Offset(thumbRadius, centerY - trackThickness / 2f),
                size = Size(activeWidth, trackThickness),
                cornerRadius = CornerRadius(trackThickness / 2f, trackThickness / 2f)
            )

            // Thumb
            drawCircle(
                color = thumbColor.copy(alpha = dimAlpha),
                radius = thumbRadius,
                center = Offset(activeEndPx, centerY)
            )
        }
    }
}
