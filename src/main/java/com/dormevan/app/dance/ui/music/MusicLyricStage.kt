/*
 * Draws a scrolling lyric view that keeps the line being sung at the vertical centre and shrinks
 * and fades other lines by their distance from it. On each recomposition the playback position
 * becomes a syllable cursor, and its focus index sets every row's style and drives an effect that
 * scrolls that row to the viewport centre through centerItem. A shared browsing flag pauses this
 * auto-centring. Dragging sets the flag, and it clears 3.5 s after the drag ends, on a row tap, or
 * on the return button. Rows animate size and alpha toward their style, and the current row
 * colours each syllable when timings exist.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.data.lrc.LrcTimeline
import kotlinx.coroutines.delay
import kotlin.math.abs

/** 用户停止拖动歌词后，经过这么久退出浏览态，歌词重新跟唱。 */
private const val BROWSE_RELEASE_MS = 3500L

/** 当前句最多显示的行数。 */
private const val LYRIC_CURRENT_MAX_LINES = 3

/** 当前句字号。 */
val LYRIC_CURRENT_SIZE = 46.sp
/**
 * Alpha of the not-yet-sung part in the karaoke path. The sung part there is full white.
 */
private const val LYRIC_UNSUNG_ALPHA = 0.45f

/** 歌词行间距倍率（lineHeight = 字号 × 1.25）。`LyricRow` 逐句与 `KaraokeLyricLine` 卡拉 OK
 *  两条路径同用它。 */
const val LYRIC_LINE_HEIGHT_RATIO = 1.25f

/** 非中心行字号/透明度按“距当前句的行距”取（1 = 紧邻两句、2 = 隔一句）。 */
internal fun lyricLineStyleAt(distance: Int): LyricLineStyle = when (distance) {
  0 -> LyricLineStyle(LYRIC_CURRENT_SIZE, 1f)   // 当前句：最大、满不透
  1 -> LyricLineStyle(32.sp, 0.60f)
  // With focus on row 5, row 3 has distance 2 and gets 28 sp at 0.42 alpha. Any distance of 3 or
  // more shares this last style.
  2 -> LyricLineStyle(28.sp, 0.42f)
  else -> LyricLineStyle(26.sp, 0.28f)
}

/** 歌词行字号/透明度过渡动画时长（毫秒）。 */
private const val LYRIC_TRANSITION_MS = 260

/**
 * 居中歌词页：当前句大字居中，前后句按距当前句的远近缩小、淡出。
 * 用户拖动歌词进入浏览态，暂停自动居中；停止拖动 [BROWSE_RELEASE_MS] 后或点“回到正在唱”
 * 恢复跟唱。点某一句跳到该句的时间。当前句有逐字时间时走 [KaraokeLyricLine] 逐字上色。
 */
@Composable
fun LyricStage(
  lyrics: LrcTimeline,
  positionMs: Long,
  onSeekTo: (Long) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Recomputed on every recomposition as positionMs changes.
  val cursor = lyrics.syllableAt(positionMs)
  // A negative lineIndex is clamped to 0, so styles and centring then target the first row.
  // isCurrent still compares against the raw lineIndex, so no row is marked current in that case.
  val focusIndex = cursor.lineIndex.coerceAtLeast(0)
  val haptics = LocalHapticFeedback.current
  // One state shared by the centring effect, the drag detection and the LazyColumn.
  val listState = androidx.compose.foundation.lazy.rememberLazyListState()
  // 用户是否正在拖动歌词列表。
  val dragging by listState.interactionSource.collectIsDraggedAsState()

  // 浏览态：拖歌词时暂停自动居中，松手后空闲 [BROWSE_RELEASE_MS] 再回到正在唱。
  // 用户继续拖动时不计时；拖动结束才开始倒计时。
  var browsing by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
  // Keyed on dragging, so a new drag cancels the pending delay below. The countdown therefore only
  // completes after the last release.
  androidx.compose.runtime.LaunchedEffect(dragging) {
    if (dragging) {
      browsing = true
    } else if (browsing) {
      // 用户松手，启动空闲计时器。
      kotlinx.coroutines.delay(BROWSE_RELEASE_MS)
      // Reached only if the full delay ran without another drag starting.
      browsing = false
    }
  }

  // 上下留白各半个视口高度，首尾句也能滚到视口中心。
  androidx.compose.foundation.layout.BoxWithConstraints(modifier = modifier.fillMaxSize()) {
    // Used as top and bottom content padding. With it, the first and last rows can reach the
    // viewport centre.
    val half = maxHeight / 2

    // 仅在非浏览态驱动滚动：把当前句中心对准视口中心。
    androidx.compose.runtime.LaunchedEffect(focusIndex, browsing, lyrics) {
      // With no lines there is no row to centre, so the effect does nothing.
      if (!browsing && lyrics.lines.isNotEmpty()) {
        // Reruns when the focus moves, when browsing turns false or when the lyrics change. Any
        // path that clears browsing therefore snaps back to the current line.
        listState.centerItem(focusIndex, animate = true)
      }
    }
    androidx.compose.foundation.lazy.LazyColumn(
      state = listState,
      modifier = Modifier.fillMaxSize().testTag(LYRIC_LIST_TAG),
      contentPadding = androidx.compose.foundation.layout.PaddingValues(vertical = half),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Items are keyed by position, so a row keeps its animated state as long as its index stays
      // the same.
      items(lyrics.lines.size, key = { it }) { i ->
        val line = lyrics.lines[i]
        LyricRow(
          line = line,
          isCurrent = i == cursor.lineIndex,
          style = lyricLineStyleAt(abs(i - focusIndex)),
          cursor = cursor,
          onClick = {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            // 点句跳转后直接退出浏览态，回到跟唱。
            browsing = false
            onSeekTo(line.timeMs)
          },
        )
      }
    }
    // 浏览态叠“回到正在唱”：fadeIn 快进、fadeOut 慢退。
    androidx.compose.animation.AnimatedVisibility(
      visible = browsing,
      enter = androidx.compose.animation.fadeIn(androidx.compose.animation.core.tween(160)),
      exit = androidx.compose.animation.fadeOut(androidx.compose.animation.core.tween(240)),
      modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
    ) {
      // Clearing browsing restarts the centring effect above.
      BackToCurrentButton(onClick = { browsing = false })
    }
  }
}

/**
 * “回到正在唱”按钮：音符图标 + 一句“回到正在唱”文案，浏览态下显示。
 */
@androidx.compose.runtime.Composable
private fun BackToCurrentButton(
  onClick: () -> Unit,
) {
  val colors = com.dormevan.app.dance.ui.compose.theme.DanceTheme.colors
  androidx.compose.foundation.layout.Row(
    modifier = Modifier
      .clip(androidx.compose.foundation.shape.RoundedCornerShape(32.dp))
      .background(colors.primary)
      .clickable(onClick = onClick)
      .sizeIn(minHeight = 64.dp)
      .padding(horizontal = 24.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
      painter = androidx.compose.ui.res.painterResource(com.dormevan.app.dance.R.drawable.ic_music_note),
      contentDescription = null,
      tint = colors.textOnPrimary,
      modifier = Modifier.size(24.dp),
    )
    Spacer(Modifier.width(8.dp))
    // The label is fixed text, not a string resource.
    Text(
      text = "回到正在唱",
      color = colors.textOnPrimary,
      fontSize = 22.sp,
      fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
    )
  }
}

/**
 * Shows one lyric row and animates its font size and alpha toward the target style. The current
 * line uses the karaoke renderer when syllable timings exist on both the cursor and the line.
 * Every other line is plain centred text.
 */
@Composable
private fun LyricRow(
  line: LrcTimeline.LrcLine,
  isCurrent: Boolean,
  style: LyricLineStyle,
  cursor: LrcTimeline.SyllableCursor,
  onClick: () -> Unit,
) {
  // 字号/透明度平滑过渡，当前句切换时无跳变。
  val fontSize by animateFloatAsState(
    targetValue = style.fontSize.value,
    animationSpec = androidx.compose.animation.core.tween(LYRIC_TRANSITION_MS),
    label = "lyricFontSize",
  )
  // Only the plain-text branch reads this alpha. The karaoke branch uses its own fixed alphas.
  val lineAlpha by animateFloatAsState(
    targetValue = style.alpha,
    animationSpec = androidx.compose.animation.core.tween(LYRIC_TRANSITION_MS),
    label = "lyricAlpha",
  )
  // The animated float becomes sp again on each frame, and line height is derived from it.
  val size = fontSize.sp
  // 当前句有逐字时间时走卡拉 OK 逐字上色，否则整句显示。
  val karaoke = isCurrent && cursor.hasSyllables && line.syllables.isNotEmpty()
  // Clicks land on the whole padded box, which is at least 64 dp tall.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .sizeIn(minHeight = 64.dp)
      .clickable(onClick = onClick)
      .padding(horizontal = 24.dp, vertical = 10.dp),
    contentAlignment = Alignment.Center,
  ) {
    // All three conditions must hold. If the line has no syllables, the current line falls back to
    // plain bold text.
    if (karaoke) {
      KaraokeLyricLine(
        text = line.text,
        sungEndOffset = karaokeSungOffset(line, cursor),
        fontSize = size,
        lineHeight = (size.value * LYRIC_LINE_HEIGHT_RATIO).sp,
        baseColor = Color.White.copy(alpha = LYRIC_UNSUNG_ALPHA),
        sungColor = Color.White,
        maxLines = LYRIC_CURRENT_MAX_LINES,
      )
    } else {
      // 整句显示，透明度随距当前句的远近变化。
      Text(
        text = line.text,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White.copy(alpha = lineAlpha),
        fontSize = size,
        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
        lineHeight = (size.value * LYRIC_LINE_HEIGHT_RATIO).sp,
        textAlign = TextAlign.Center,
        // 非当前句两行；当前句最多 LYRIC_CURRENT_MAX_LINES 行
        maxLines = if (isCurrent) LYRIC_CURRENT_MAX_LINES else 2,
      )
    }
  }
}

/** 歌词列表的 testTag。 */
const val LYRIC_LIST_TAG = "music_lyric_list"

/**
 * 让第 [index] 项中心对准视口中心。该项可见时直接按“项中心 - 视口中心”滚动
 * （[animate] 为 true 时带动画）；不可见时先 scrollToItem，等一帧布局后再对齐。
 */
private suspend fun LazyListState.centerItem(
  index: Int,
  animate: Boolean,
) {
  // Checks whether the target row is currently laid out.
  val afterInfo =
    layoutInfo.visibleItemsInfo.find { it.index == index }
  if (afterInfo != null) {
    // Example: an item at offset 400 with size 120 has its centre at 460. In a viewport from 0 to
    // 1000 the centre is 500, so the code scrolls by -40 and the item centre moves down to 500.
    val scrollOffset = afterInfo.centerOffset() - layoutInfo.viewportCenter()
    // Differences under one pixel are skipped, so no animation starts for a row that is already
    // centred.
    if (abs(scrollOffset) < 1f) return
    if (animate) animateScrollBy(scrollOffset) else scrollBy(scrollOffset)
  } else {
    // Jumps so the row is laid out, but not centred yet.
    scrollToItem(index)
    // Waits one frame so layoutInfo reflects the jump before the offset is measured.
    withFrameNanos {}
    val after2 =
      layoutInfo.visibleItemsInfo.find { it.index == index } ?: return
    // This second alignment is always immediate, even when animate is true.
    val scrollOffset = after2.centerOffset() - layoutInfo.viewportCenter()
    scrollBy(scrollOffset)
  }
}

/** 该项中心在视口坐标中的位置。 */
private fun LazyListItemInfo.centerOffset(): Float = offset + size / 2f

/** 视口中心位置。 */
private fun LazyListLayoutInfo.viewportCenter(): Float =
  (viewportStartOffset + viewportEndOffset) / 2f
