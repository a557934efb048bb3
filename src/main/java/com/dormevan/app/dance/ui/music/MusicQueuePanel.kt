/*
 * Shows the playback queue as a dimmed full-screen scrim with a 420dp panel docked on the right.
 * The list comes from `state.playbackQueue`, and the row at `state.currentQueueIndex` is tinted in
 * the primary color. Tapping a row reports its position through `onPickQueueItem`. Tapping the
 * scrim or the close icon calls `onClose`, while taps inside the panel are consumed by the panel
 * itself. When the panel is first composed, the list jumps straight to the playing row.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** 播放队列面板：右侧列出当前队列，正在播放的一首高亮；点遮罩或关闭键收起。 */
@Composable
fun MusicQueuePanel(
    state: MusicUiState,
    onPickQueueItem: (Int) -> Unit,
    onClose: () -> Unit,
) {
    val colors = DanceTheme.colors
    val queue = state.playbackQueue
    val current = state.currentQueueIndex
    // The list state is remembered so the one-time scroll below and the user's later scrolling act
    // on the same position. A negative `current` skips the jump, so the list opens at its top.
    val listState = rememberLazyListState()
    // Opens scrolled to the playing track.
    LaunchedEffect(Unit) { if (current >= 0) listState.scrollToItem(current) }
    Box(modifier = Modifier.fillMaxSize()) {
        // This is the scrim: black at 0x99 alpha behind the panel. Its click has a null
        // indication, so a tap anywhere outside the panel closes it without a ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99000000))
                .clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        )
        // The empty `clickable` catches taps that land on the panel's padding or blank space.
        // Without it, those taps would fall through to the scrim underneath and close the panel.
        // It sits before `padding`, so the whole 420dp column catches taps.
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(420.dp)
                .fillMaxHeight()
                .background(Color(0xF21E2A38))
                .clickable(remember { MutableInteractionSource() }, null) {}
                .padding(top = 24.dp, bottom = 16.dp)
                .testTag("music_queue_panel"),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 16.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("播放队列", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // The count is the raw queue length, so a track queued twice counts twice.
                Text("${queue.size} 首", color = Color(0xB3FFFFFF), fontSize = 22.sp, modifier = Modifier.padding(end = 8.dp))
                // `clip` comes before `clickable` so the ripple stays circular. The `padding`
                // after `clickable` shrinks the drawn icon to 56 - 2×16 = 24dp while the touch
                // target stays 56dp.
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = "关闭",
                    colorFilter = ColorFilter.tint(Color.White),
                    modifier = Modifier.size(56.dp).clip(CircleShape).clickable(onClick = onClose).padding(16.dp),
                )
            }
            LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The key joins index and id because the same track can appear more than once. For
                // example, id "a" at positions 0 and 3 gives the distinct keys "0_a" and "3_a",
                // whereas id alone would repeat, and LazyColumn rejects duplicate keys.
                itemsIndexed(queue, key = { index, item -> "${index}_${item.id}" }) { index, item ->
                    val playing = index == current
                    // Only the row whose index equals `current` is tinted, so a `current` of -1
                    // highlights nothing.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (playing) colors.primary.copy(alpha = 0.18f) else Color.Transparent)
                            .clickable { onPickQueueItem(index) }
                            .padding(horizontal = 24.dp, vertical = 14.dp)
                            .testTag("music_queue_item_$index"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            item.displayTitle(),
                            color = if (playing) colors.primary else Color.White,
                            fontSize = 22.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // A duration of zero or less hides the time label, and the title's weight
                        // then takes the full row.
                        if (item.durationSec > 0) {
                            Text(item.formatDuration(), color = Color(0xB3FFFFFF), fontSize = 20.sp, modifier = Modifier.padding(start = 12.dp))
                        }
                    }
                }
            }
        }
    }
}
