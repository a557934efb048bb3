/*
 * Picks one hint at a time from a list on a timer and animates each change with a crossfade.
 * rememberSearchHint keeps an index in Compose state. A LaunchedEffect coroutine advances that
 * index through SearchHintModel.nextIndex every intervalMs. The returned string is meant to be
 * passed as hint to RotatingSearchHint, which fades between the old and new values.
 */
package com.dormevan.app.dance.ui.search.hint

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Length of the fade between two hints, in milliseconds.
 */
private const val HINT_CROSSFADE_MS = 400

/**
 * 搜索框轮播提示的切换动画，用 Crossfade 在新旧提示词之间淡入淡出。
 */
@Composable
fun RotatingSearchHint(
    hint: String,
    modifier: Modifier = Modifier,
    content: @Composable (String) -> Unit,
) {
    Crossfade<String>(
        targetState = hint,
        modifier = modifier,
        animationSpec = tween(HINT_CROSSFADE_MS),
        label = "search_hint_crossfade",
    ) { key ->
        content(key)
    }
}

/**
 * 按固定间隔在 [hints] 之间轮换，返回当前应展示的提示词；列表为空时返回 [fallback]。
 * 只有一个词或 [paused] 时不轮换。
 */
@Composable
fun rememberSearchHint(
    hints: List<String>,
    fallback: String,
    paused: Boolean = false,
    intervalMs: Long = SearchHintModel.ROTATION_INTERVAL_MS,
): String {
    // The index is keyed on hints, so a new list instance restarts rotation at the first entry.
    var index by remember(hints) { mutableStateOf(0) }
    LaunchedEffect(hints, paused, intervalMs) {
        // With zero or one hint, or while paused, the effect ends at once; the timer only starts
        // again when one of its keys changes.
        if (hints.size <= 1 || paused) return@LaunchedEffect
        while (isActive) {
            delay(intervalMs)
            index = SearchHintModel.nextIndex(index, hints.size)
        }
    }
    // An out-of-range index falls back to 0, and an empty list yields fallback.
    return hints.getOrNull(if (index in 0 until hints.size) index else 0) ?: fallback
}
