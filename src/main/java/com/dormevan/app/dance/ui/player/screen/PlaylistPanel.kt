/*
 * Renders a TV-style playlist side panel for the player, where each row shows a position or play
 * marker, title, content badge and duration. PlaylistPanel owns the scroll state and lays out a
 * header with a track count and a focusable close button, a divider, and a LazyColumn of
 * PlaylistItem rows. The caller supplies currentIndex and the click callbacks, and the panel marks
 * the row whose index equals currentIndex as playing. Each row tracks its own focus to draw a
 * highlight for remote or D-pad navigation.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.ui.compose.component.ContentBadge

// This part builds one row of the playlist and the playlist panel with its
// header, close button and scrolling list.
// formatTime(ms: Long): String is declared elsewhere in this file.
@Composable
internal fun PlaylistItem(
    index: Int,
    item: VideoItem,
    isPlaying: Boolean,
    onClick: () -> Unit
) {
    // Focus is held per row in remembered state, so only the focused row repaints its highlight
    // when onFocusChanged fires.
    var isFocused by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sizeIn(minHeight = 64.dp)
            .clip(RoundedCornerShape(6.dp))
            .then(
                when {
                    // The when checks focus before playing, so a focused row that is also playing
                    // gets the stronger focus tint instead of the playing tint, and a row that is
                    // neither gets no background.
                    isFocused    -> Modifier.background(Color(0x33FFFFFF), RectangleShape)
                    isPlaying    -> Modifier.background(Color(0x1AFFFFFF), RectangleShape)
                    else          -> Modifier
                }
            )
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Index / playing indicator
        Text(
            text = if (isPlaying) "▶" else "${index + 1}",
            modifier = Modifier.width(36.dp),
            fontSize = 22.sp,
            color = if (isPlaying) Color(0xFF4A90D9)
            else colorResource(R.color.playlistTextSecondary),
            fontWeight = FontWeight.Medium
        )

        // Title
        Text(
            text = item.title ?: "",
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            fontSize = 22.sp,
            color = if (isPlaying) Color(0xFF4A90D9)
            else colorResource(R.color.playlistText),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // Badge
        ContentBadge(
            playLimited   = item.isPlayLimited,
            contentType   = item.contentType,
            modifier      = Modifier.testTag("playlist_panel_badge"),
            true
        )

        // formatTime takes milliseconds, so the duration below is multiplied by 1000 as if it held
        // seconds; for example, a duration of 215 becomes 215000.
        Spacer(modifier = Modifier.width(12.dp))

        // Duration
        Text(
            text = formatTime(item.duration * 1000L),
            fontSize = 20.sp,
            color = colorResource(R.color.playlistTextSecondary)
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 选跳列表 Panel
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun PlaylistPanel(
    playlist: List<VideoItem>,
    currentIndex: Int,
    onItemClick: (Int) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This single list state is shared by the entry scroll effect below and the LazyColumn, which
    // lets the effect move the list the user sees.
    val listState = rememberLazyListState()

    // 进入时滚动到当前播放项
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs only when the panel first enters composition, so later
        // changes to currentIndex do not scroll again; a negative index such as -1 skips the
        // scroll entirely.
        if (currentIndex >= 0) {
            listState.scrollToItem(currentIndex)
        }
    }

    // The panel is 380dp wide and fills the height. Its clickable has an empty handler and no
    // indication, so taps on empty parts of the panel are handled here and do nothing visible,
    // rather than falling through to whatever is drawn beneath.
    Column(
        modifier = modifier
            .width(380.dp)
            .fillMaxHeight()
            .background(Color(0xF21E2A38), RectangleShape)
            .padding(top = 24.dp, bottom = 16.dp)
            // Click handler on the panel itself, without indication
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { }
    ) {
        // Kept separate from the rows' focus state; it only toggles the white ring around the
        // close button.
        var closeFocused by remember { mutableStateOf(false) }

        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight on the title takes all remaining width, which pushes the count and the
            // close button to the row's end.
            Text(
                "选跳列表",
                fontSize = 26.sp,
                color = colorResource(R.color.playlistText),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // The count is taken from playlist.size and updates on recomposition whenever a
            // different list is passed in.
            Text(
                "${playlist.size} 首",
                fontSize = 22.sp,
                color = colorResource(R.color.playlistTextSecondary),
                modifier = Modifier.padding(end = 8.dp)
            )
            // Close button（使用 ic_close drawable）
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .then(
                        if (closeFocused)
                            Modifier.border(2.dp, Color.White, CircleShape)
                        else Modifier
                    )
                    .onFocusChanged { closeFocused = it.isFocused }
                    .focusable()
                    .clickable(onClick = onClose)
            ) {
                // The 24dp icon is tinted white and centred in a 64dp circular box, so the focus
                // ring and the click target are larger than the glyph.
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = "关闭",
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }

        // A 1dp high box with a background draws the divider between the header and the list,
        // inset 24dp on each side.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .height(1.dp)
                .background(colorResource(R.color.playlistDivider), RectangleShape)
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Playlist list
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 8.dp),
            state = listState
        ) {
            // Keying rows by item.id keeps each row's remembered focus state attached to the same
            // item when the list changes, and LazyColumn requires these ids to be unique. The
            // playing flag still compares positions, so it follows currentIndex and not the id.
            itemsIndexed(playlist, key = { _, item -> item.id }) { index, item ->
                PlaylistItem(
                    index = index,
                    item = item,
                    isPlaying = index == currentIndex,
                    onClick = { onItemClick(index) }
                )
            }
        }
    }
}
