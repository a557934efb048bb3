/*
 * Draws a vertical scroll indicator that follows a scroll position. Each public overload reads
 * either a ScrollState or a LazyListState and reduces it to two values: a progress fraction
 * clamped to 0..1 and a flag for whether the content can scroll. Both overloads pass these, with
 * their sizing options, to the private track composable. The track measures its own height, sizes
 * the thumb as a share of that height with a lower limit, and moves the thumb down by progress
 * times the remaining space. No state is kept here, so each recomposition reads the scroll state
 * again.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * 竖向滚动指示条
 */

/**
 * @param scrollState 驱动滑块位置的滚动状态
 * @param modifier 轨道修饰符
 * @param trackWidth 轨道宽度
 * @param thumbFraction 滑块高度占轨道高度的比例（0..1）
 * @param minThumbHeightDp 计算滑块可移动范围时使用的最小滑块高度
 * @param trackPadding 轨道上下内边距
 */
@Composable
fun VerticalScrollbar(
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    trackWidth: Dp = 8.dp,
    thumbFraction: Float = 0.4f,
    minThumbHeightDp: Dp = 48.dp,
    trackPadding: Dp = 4.dp
) {
    val maxValue = scrollState.maxValue
    // Progress is position over range, so value 150 with maxValue 600 gives 0.25.
    val progress =
        if (maxValue > 0) {
            (scrollState.value.toFloat() / maxValue.toFloat()).coerceIn(0f, 1f)
        } else {
            // A maxValue of 0 means the content fits, and this branch avoids dividing by zero; the
            // thumb is also hidden because isScrollable is false.
            0f
        }
    VerticalScrollbarTrack(
        isScrollable = maxValue > 0,
        fraction = progress,
        modifier = modifier,
        trackWidth = trackWidth,
        thumbFraction = thumbFraction,
        minThumbHeightDp = minThumbHeightDp,
        trackPadding = trackPadding
    )
}

/**
 * 列表使用的重载：从 [LazyListState] 推导进度。
 */
@Composable
fun VerticalScrollbar(
    listState: LazyListState,
    modifier: Modifier = Modifier,
    trackWidth: Dp = 8.dp,
    thumbFraction: Float = 0.4f,
    minThumbHeightDp: Dp = 48.dp,
    trackPadding: Dp = 4.dp
) {
    val layout = listState.layoutInfo
    val total = layout.totalItemsCount
    val visible = layout.visibleItemsInfo
    // These are the items not laid out on screen; 20 items with 5 visible gives 15.
    val hiddenCount = (total - visible.size).coerceAtLeast(0)

    val first = visible.firstOrNull()
    val last = visible.lastOrNull()
    // The viewport height in pixels, used to measure how far the visible items overflow it.
    val viewport = (layout.viewportEndOffset - layout.viewportStartOffset).coerceAtLeast(0)
    // This is used only when every item is visible. It is how far the visible items together
    // extend beyond the viewport.
    val currentScrollable =
        if (first != null && last != null) {
            (last.offset + last.size - first.offset - viewport).coerceAtLeast(0)
        } else {
            0
        }

    // How much of the first visible item has scrolled past the top; an offset of 30 on an item 120
    // tall gives 0.25.
    val itemWithinIndex =
        if (first != null && first.size > 0) {
            (listState.firstVisibleItemScrollOffset.toFloat() / first.size.toFloat())
                .coerceIn(0f, 1f)
        } else {
            0f
        }

    val progress =
        when {
            // Progress counts item positions, with the partial first item added, over the hidden
            // count; index 6 plus 0.25 over 15 hidden items gives about 0.42.
            hiddenCount > 0 ->
                (
                    (listState.firstVisibleItemIndex.toFloat() + itemWithinIndex) /
                        hiddenCount.toFloat()
                )
                    .coerceIn(0f, 1f)

            // The items span 1200 in a 1000 viewport, so currentScrollable is 200; an offset of 50
            // then gives 0.25.
            currentScrollable > 0 ->
                (
                    listState.firstVisibleItemScrollOffset.toFloat() /
                        currentScrollable.toFloat()
                )
                    .coerceIn(0f, 1f)

            else -> 0f
        }

    // Scrollability comes from the list state itself rather than from hiddenCount, so a list whose
    // items all fit shows no thumb.
    VerticalScrollbarTrack(
        isScrollable = listState.canScrollForward || listState.canScrollBackward,
        fraction = progress,
        modifier = modifier,
        trackWidth = trackWidth,
        thumbFraction = thumbFraction,
        minThumbHeightDp = minThumbHeightDp,
        trackPadding = trackPadding
    )
}

@Composable
private fun VerticalScrollbarTrack(
    isScrollable: Boolean,
    fraction: Float,
    modifier: Modifier,
    trackWidth: Dp,
    thumbFraction: Float,
    minThumbHeightDp: Dp,
    trackPadding: Dp
) {
    val colors = DanceTheme.colors
    // BoxWithConstraints exposes maxHeight; the padding is applied first, so maxHeight excludes
    // trackPadding.
    BoxWithConstraints(
        modifier =
            modifier
                .width(trackWidth)
                .fillMaxHeight()
                .padding(vertical = trackPadding),
        propagateMinConstraints = false
    ) {
        val trackH = maxHeight
        // 可移动范围按不小于 minThumbHeightDp 的滑块高度计算
        val thumbH = (trackH * thumbFraction).coerceAtLeast(minThumbHeightDp)
        // A 300dp track with fraction 0.4 gives a 120dp thumb and 180dp of travel, so progress 0.5
        // puts it 90dp down; on a 100dp track the thumb grows to the 48dp minimum, and a thumb
        // taller than the track leaves 0 travel.
        val available = (trackH - thumbH).coerceAtLeast(0.dp)
        val offset = available * fraction
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(4.dp))
        ) {
            // The track has no background of its own, so nothing is drawn when the content cannot
            // scroll.
            if (isScrollable) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .offset(y = offset)
                            .clip(RoundedCornerShape(4.dp))
                            .background(colors.textTertiary)
                            .height(thumbH)
                            .testTag("vertical_scrollbar_thumb")
                )
            }
        }
    }
}
